/*
 * Shows one keyword chip, inflated from a layout, with a name and a remove icon. bind stores the
 * row's map, shows its "name" entry and picks a background from the position's parity. Tapping the
 * remove icon hands that same map to the RemoveListener set with setCallBack.
 */
package com.evvaro.trueshare.activity.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvaro.trueshare.R;

import java.util.Map;

public class KeywordItemView extends LinearLayout implements View.OnClickListener {

    private Context context;
    private LayoutInflater inflater;
    private RemoveListener listener;
    private TextView nameText;
    private ImageView removeButton;
    private Map<String, Object> data;

    public KeywordItemView(Context context) {
        super(context);

        this.context = context;
        initViews();
    }

    private void initViews() {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_keyword_item, this);

        nameText = (TextView) this.findViewById(R.id.name);
        nameText.setOnClickListener(this);
        removeButton = (ImageView) this.findViewById(R.id.remove);
        removeButton.setOnClickListener(this);
    }

    public void bind(Map<String, Object> map, int order) {
        Object nameValue = map.get("name");
        // A missing "name" entry leaves the previous text in place when the view is bound again.
        String name = nameValue != null ? nameValue.toString() : null;
        this.data = map;
        if (name != null) {
            nameText.setText(name);
        }
        // 如果是偶数个词语
        if (order % 2 == 0) {
            // Positions 0, 2 and 4 get the red background; 1, 3 and 5 get the dark red one.
            this.setBackgroundResource(R.drawable.bg_red_3_round);
        }
        else {
            this.setBackgroundResource(R.drawable.bg_dark_red_3_round);
        }
    }

    @Override
    public void onClick(View view) {
        // The name text shares this listener, but only the remove id is handled. The callback
        // fires only once bind has set data and a listener has been registered.
        switch (view.getId()) {
            case R.id.remove:
                if (listener != null && data != null) {
                    listener.onRemove(data);
                }
                break;
        }
    }

    public void setCallBack(RemoveListener listener) {
        this.listener = listener;
    }

    public interface RemoveListener {
        public void onRemove(Map<String, Object> map);
    }
}
