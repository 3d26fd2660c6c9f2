/*
 * Shows a row of filter thumbnails, each drawing the source bitmap through one GPUImage filter
 * above a title, and puts the tapped row's filter on a shared preview GPUImageView. The
 * constructor builds two parallel lists, titles and filters. getCount takes its size from the
 * titles, while getView, the click handler and applyFilter all read filters by row index, so
 * filters must hold at least as many entries as labels. applyFilter also stores the chosen index
 * as the preview view's tag.
 */
package com.evvaro.trueshare.activity.note.feed;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.activity.note.view.TextPairView;
import com.evvaro.trueshare.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class FilterAdapter extends BaseAdapter
{
	private Context context;
	/**
	 * Indexed by row position: getView and applyFilter call filters.get(index) for every index
	 * below labels.size(), and both lists are built with ten entries.
	 */
	private List<jp.co.cyberagent.android.gpuimage.GPUImageFilter> filters;
	private GPUImageView gpuView;
	private List<TextPairView> labels;
	/**
	 * Bitmap drawn into every thumbnail; when it is null, thumbnails get neither an image nor a
	 * filter.
	 */
	private Bitmap sourceImage;

	public FilterAdapter(Context context, GPUImageView gpuView, Bitmap sourceImage)
	{
		this.context = context;
		this.gpuView = gpuView;
		this.sourceImage = sourceImage;

		labels = new ArrayList<>();
		// Row titles in display order; getView shows only the second string of each pair, read
		// through its value field.
		TextPairView e1 = new TextPairView(context, "normal", "原图");

		TextPairView e2 = new TextPairView(context, "Invert", "浪漫巴黎");

		TextPairView e3 = new TextPairView(context, "Pixelation", "维也纳");

		TextPairView e4 = new TextPairView(context, "Hue", "罗马假日");

		TextPairView e5 = new TextPairView(context, "Gamma", "鼹鼠童年");

		TextPairView e6 = new TextPairView(context, "Brightness", "布拉格");

		TextPairView e7 = new TextPairView(context, "Sepia", "威尼斯");

		TextPairView e8 = new TextPairView(context, "Grayscale", "炫彩米兰");

		TextPairView e9 = new TextPairView(context, "Sharpness", "佛罗伦萨");

		TextPairView e10 = new TextPairView(context, "Sobel Edge Detection", "巴萨罗那");

		labels.add(e1);
		labels.add(e2);
		labels.add(e3);
		labels.add(e4);
		labels.add(e5);
		labels.add(e6);
		labels.add(e7);
		labels.add(e8);
		labels.add(e9);
		labels.add(e10);

		filters = new ArrayList<>();
		filters.add(new jp.co.cyberagent.android.gpuimage.GPUImageFilter());
		filters.add(new jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter(2.0f));
		filters.add(new jp.co.cyberagent.android.gpuimage.GPUImageColorInvertFilter());
		filters.add(new jp.co.cyberagent.android.gpuimage.GPUImagePixelationFilter());
		filters.add(new jp.co.cyberagent.android.gpuimage.GPUImageHueFilter(90.0f));
		filters.add(new jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter(1.5f));
		filters.add(new jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter());
		filters.add(new jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter());

		jp.co.cyberagent.android.gpuimage.GPUImageSharpenFilter sharpen = new jp.co.cyberagent.android.gpuimage.GPUImageSharpenFilter();
		sharpen.setSharpness(2.0f);
		filters.add(sharpen);
		filters.add(new jp.co.cyberagent.android.gpuimage.GPUImageSobelEdgeDetection());
	}

	/**
	 * Swaps the preview's filter and tags the preview view with the boxed index, so the active
	 * choice can be read back from the view; an index outside 0 to 9 throws from filters.get.
	 */
	public void applyFilter(int index)
	{
		gpuView.setFilter(filters.get(index));
		gpuView.setTag(Integer.valueOf(index));
	}

	@Override
	public int getCount()
	{
		return labels == null ? 0 : labels.size();
	}

	@Override
	public Object getItem(int index)
	{
		return labels == null ? null : labels.get(index);
	}

	@Override
	public long getItemId(int index)
	{
		return index;
	}

	@Override
	public View getView(final int index, View convertView, ViewGroup parent)
	{
		// Reuses a recycled row when one is given; the inflate has no parent, so layout params on
		// the XML root are not applied.
		if (convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.listitem_filter, null);
		}

		final GPUImageView imageView = (GPUImageView) convertView.findViewById(R.id.image);
		TextView titleView = (TextView) convertView.findViewById(R.id.title);
		convertView.setTag(parent);

		try
		{
			// Square thumbnail one fifth of the screen width, e.g. a 1080 px screen gives 216 by
			// 216.
			imageView.setLayoutParams(new RelativeLayout.LayoutParams(DisplayUtil.getScreenWidth() / 5, DisplayUtil.getScreenWidth() / 5));
			// The image and filter are set in a posted Runnable, so they run after getView has
			// returned, on the looper of the calling thread.
			new Handler().post(new Runnable()
			{
				@Override
				public void run()
				{
					if (sourceImage != null)
					{
						imageView.setImage(sourceImage);
						imageView.setFilter(filters.get(index));
					}
				}
			});

			titleView.setText(labels.get(index).value);
			titleView.setVisibility(View.VISIBLE);

			// Each call replaces the listener, so a recycled view applies the filter of the row it
			// now shows.
			convertView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					applyFilter(index);
				}
			});
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		return convertView;
	}
}
