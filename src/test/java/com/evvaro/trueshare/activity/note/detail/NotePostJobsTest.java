/*
 * Robolectric tests for making a note from a picked image. The flow runs from CropImageActivity
 * into ImageProcessActivity, where stickers, filters and goods, text and audio tags are added,
 * then into NotePushActivity, which posts the note to the StandInBackend. They also cover
 * AddTagActivity, EditTextActivity and TagSelectActivity. Each test gets a fresh blank PNG from
 * setUp. Activities are chained by hand: a test reads the intent one activity started, builds the
 * next from it, and feeds results back with receiveResult. Touch helpers dispatch MotionEvents and
 * then drain the main looper, so the UI has reacted before the next step. queuedBody reads a
 * request out of the Volley queue by reflection before it is dispatched, and fetch reads what the
 * backend serves afterwards.
 */
package com.evvaro.trueshare.activity.note.detail;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.evvaro.trueshare.R;
import com.evvaro.trueshare.Robo;
import com.evvaro.trueshare.activity.mainwindow.MainActivity;
import com.evvaro.trueshare.activity.note.imageprocess.ImageProcessActivity;
import com.evvaro.trueshare.activity.note.imageprocess.TagSelectActivity;
import com.evvaro.trueshare.activity.note.view.ClearableEditText;
import com.evvaro.trueshare.activity.note.view.ClearableTextView;
import com.evvaro.trueshare.activity.note.view.ImageTagView;
import com.evvaro.trueshare.activity.note.view.TagView;
import com.evvaro.trueshare.model.note.NoteImage;
import com.evvaro.trueshare.model.note.tag.GoodsTag;
import com.evvaro.trueshare.activity.note.push.AddTagActivity;
import com.evvaro.trueshare.activity.note.push.EditTextActivity;
import com.evvaro.trueshare.activity.note.push.NotePushActivity;
import com.evvaro.trueshare.provider.photoview.sample.CropImageActivity;
import com.evvaro.trueshare.provider.widget.sticker.StickerView;
import com.evvaro.trueshare.service.communicate.ApiClient;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import backend.StandInBackend;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The image editor (stickers, filters, tags) and posting a note. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class NotePostJobsTest {
    private StandInBackend backend;
    /**
     * Path of the 200×200 PNG written in setUp; it is the picked image in most tests.
     */
    private String png;

    @Before
    public void setUp() throws Exception {
        backend = Robo.backend();
        png = image("note");
    }

    @Test
    public void recordedAudioTagIsUploadedWithTheNote() throws Exception {
        backend.actAs(7);
        // go2NotePush makes the crop screen lead on to the editor; select_result lists the one
        // picked image.
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, new Intent().putExtra("go2NotePush", true)
                .putStringArrayListExtra("select_result", new ArrayList<>(Collections.singletonList(png)))).setup().get();
        tap(crop.findViewById(R.id.btn_crop_ok));
        ImageProcessActivity a = editor(shadowOf(crop).getNextStartedActivity());
        // Places a tag point near the top-left corner and opens the tag menu.
        tapImage(a, 36, 36);
        tap(a.findViewById(R.id.audioSpider));
        // Held 2100 ms, longer than the recorder's too-short limit that the audio test shows for 0
        // ms.
        hold(a.findViewById(R.id.recordButton), 2100, 10);
        // a second audio tag on the same image
        tapImage(a, 180, 180);
        tap(a.findViewById(R.id.audioSpider));
        hold(a.findViewById(R.id.recordButton), 2100, 10);
        // OK on an editor reached from the crop screen starts NotePushActivity with the edited
        // NoteImage.
        tap(a.findViewById(R.id.okButton));
        Intent push = shadowOf(a).getNextStartedActivity();
        NotePushActivity p = Robolectric.buildActivity(NotePushActivity.class, push).setup().get();
        NoteImage picked = push.getParcelableExtra("noteImageInfo");
        // Reads the picked image and the first recording now, to compare them byte for byte with
        // what the backend serves after the post.
        byte[] image = Files.readAllBytes(Paths.get(picked.imgPath));
        byte[] recorded = Files.readAllBytes(Paths.get(picked.audioTagList.get(0).audioFullPath));
        ((EditText) p.findViewById(R.id.text_content)).setText("好听");
        // Publishing queues the multipart post. The body is read before the main looper runs and
        // dispatches it.
        p.findViewById(R.id.tv_right).performClick();
        String body = queuedBody("/cpnote/post");
        // Each recording is its own part named by image and audio index. The first part contains
        // the M4A ftyp brand, so it holds a recorded file.
        assertTrue(body.contains("name=\"image-0-audio-0\"; filename=\"") && body.contains("ftypM4A "));
        assertTrue(body.contains("name=\"image-0-audio-1\"; filename=\""));
        Robo.awaitRequest(backend, "/cpnote/post");
        // Lets the answer to the post be handled before the feed is fetched.
        Robo.settle();
        // the note is kept with served names: its image answers the picked file, its audio the recorded one
        JsonObject kept = JsonParser.parseString(new String(fetch("http://www.shop-api.example/cpnote/freshHomeData6"), "UTF-8")).getAsJsonObject()
                .getAsJsonArray("result").get(0).getAsJsonObject().getAsJsonArray("imageInfoList").get(0).getAsJsonObject();
        assertArrayEquals(image, fetch("http://www.shop-api.example/static/note/" + kept.get("imgPath").getAsString()));
        String audio = kept.getAsJsonArray("audioTagList").get(0).getAsJsonObject().get("audioPath").getAsString();
        assertArrayEquals(recorded, fetch("http://media.example/static/audio/" + audio));
        String second = kept.getAsJsonArray("audioTagList").get(1).getAsJsonObject().get("audioPath").getAsString();
        // The two recordings are served under different names, and each name returns its own file.
        assertFalse(audio.equals(second));
        assertArrayEquals(Files.readAllBytes(Paths.get(picked.audioTagList.get(1).audioFullPath)), fetch("http://media.example/static/audio/" + second));
    }

    /** What the stand-in answers a GET of this address (the JVM's proxy settings lead there). */
    private static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            // Reads the whole answer into memory.
            return in.readAllBytes();
        }
    }

    /** The body of the app's request to path, while it waits in the queue (until the main looper runs). */
    private static String queuedBody(String path) throws Exception {
        // Walks the static ApiClient instance, then its requestQueue, then the RequestQueue's
        // mCurrentRequests. client.get(null) works because instance is static.
        Field client = ApiClient.class.getDeclaredField("instance");
        Field queue = ApiClient.class.getDeclaredField("requestQueue");
        Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
        client.setAccessible(true);
        queue.setAccessible(true);
        current.setAccessible(true);
        for (Object r : (Set<?>) current.get(queue.get(client.get(null)))) {
            if (((Request<?>) r).getUrl().endsWith(path)) {
                // ISO-8859-1 maps each byte to one char, so binary parts survive and their text
                // markers can be searched.
                return new String(((Request<?>) r).getBody(), "ISO-8859-1");
            }
        }
        // An empty result makes the caller's contains checks fail rather than throw.
        return "";
    }

    private static String image(String name) throws Exception {
        File f = File.createTempFile(name, ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            // PNG is lossless, so the quality argument 100 has no effect.
            Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getPath();
    }

    private static void idle() {
        // Runs all pending main-looper tasks, so posted UI work completes before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ImageProcessActivity editor(Intent intent) {
        ImageProcessActivity a = Robolectric.buildActivity(ImageProcessActivity.class, intent).setup().get();
        // Tag and sticker placement uses coordinates inside the container, so the test waits until
        // it has been laid out.
        Robo.await(() -> a.getContainer().getWidth() > 0);
        return a;
    }

    private static void touch(View v, int action, float x, float y) {
        // Coordinates are relative to v, and both down time and event time are 0.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        idle();
    }

    private static void drag(View v, float x, float y, float dx, float dy) {
        // A single move step; for example, a drag of (30, 20) starting at a sticker's corner moves
        // that sticker by 30 right and 20 down.
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        touch(v, MotionEvent.ACTION_MOVE, x + dx, y + dy);
        touch(v, MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    /** A tap on the image at (x, y) on the tags tab: places the tag point, opens or closes the menu. */
    private static void tapImage(ImageProcessActivity a, float x, float y) {
        // The down gives the container the point, and the cancel ends the gesture without an up.
        // The click then acts on that point.
        touch(a.getContainer(), MotionEvent.ACTION_DOWN, x, y);
        touch(a.getContainer(), MotionEvent.ACTION_CANCEL, x, y);
        tap(a.getContainer());
    }

    private static void tap(View v) {
        v.performClick();
        idle();
    }

    private static List<View> children(ViewGroup g, Class<?> type) {
        // Keeps only the direct children of the given type, in child order, so index 0 is the
        // earliest added.
        List<View> out = new ArrayList<>();
        for (int i = 0; i < g.getChildCount(); i++) {
            if (type.isInstance(g.getChildAt(i))) {
                out.add(g.getChildAt(i));
            }
        }
        return out;
    }

    /** From the editor's view id: TagSelectActivity, type, await its search, pick a row, hand the result back. */
    private ListView select(ImageProcessActivity a, int id, String typed, String path, int row) {
        // Starts TagSelectActivity for a result from the editor's field with this id.
        tap(a.findViewById(id));
        IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
        TagSelectActivity s = Robolectric.buildActivity(TagSelectActivity.class, req.intent).setup().get();
        Robo.settle(); // the list for the empty query has come, so it cannot replace the typed one
        ((ClearableEditText) s.findViewById(R.id.et_text)).setText(typed);
        Robo.settle();
        // A null path means the typed query causes no request to wait for, as with the price type.
        if (path != null) {
            Robo.awaitRequest(backend, path);
        }
        ListView list = (ListView) s.findViewById(R.id.tags_list);
        // The wait needs at least row + 1 rows, so the clicked row exists.
        Robo.await(() -> list.getChildCount() > row);
        // Position and id are both row.
        list.performItemClick(list.getChildAt(row), row, row);
        // Hands the picker's result intent to the editor as if it had returned, then drains the
        // looper so the field updates.
        shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, shadowOf(s).getResultIntent());
        idle();
        // Returned so callers can inspect the rows, for example the add entry at row 0.
        return list;
    }

    private static String field(Activity a, int id) {
        return ((ClearableTextView) a.findViewById(id)).getText();
    }

    @Test
    public void editorStickersFiltersAndMenuThenOkOpensPush() {
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, new Intent().putExtra("go2NotePush", true)
                .putStringArrayListExtra("select_result", new ArrayList<>(Collections.singletonList(png)))).setup().get();
        tap(crop.findViewById(R.id.btn_crop_ok));
        ImageProcessActivity a = editor(shadowOf(crop).getNextStartedActivity());
        ViewGroup box = a.getContainer();
        // The editing container is square.
        assertEquals(box.getWidth(), box.getHeight());
        // tags tab: a tap on the image opens the goods / text / audio menu, a second one closes it
        tapImage(a, 36, 36);
        // The open menu shows the dot and the audio entry; the second tap hides them again.
        assertTrue(a.findViewById(R.id.iv_dot).isShown() && a.findViewById(R.id.audioSpider).isShown());
        tapImage(a, 36, 36);
        assertFalse(a.findViewById(R.id.iv_dot).isShown());

        // stickers: add two, drag the second, select the first and tap its delete handle
        tap(a.findViewById(R.id.sticker_tab));
        // The sticker icons sit inside the first child of sticker_icons; each click adds one
        // StickerView to the container.
        ViewGroup icons = (ViewGroup) ((ViewGroup) a.findViewById(R.id.sticker_icons)).getChildAt(0);
        icons.getChildAt(0).performClick();
        icons.getChildAt(1).performClick();
        // Waits for both stickers and for the last child to be laid out, so their matrices hold
        // real positions.
        Robo.await(() -> children(box, StickerView.class).size() == 2 && box.getChildAt(box.getChildCount() - 1).getWidth() > 0);
        StickerView first = (StickerView) children(box, StickerView.class).get(0);
        StickerView second = (StickerView) children(box, StickerView.class).get(1);
        // Android Matrix values are row-major 3×3, so indexes 2 and 5 are the translation in x and
        // y.
        float[] m = new float[9];
        float[] f = new float[9];
        second.getStickerMatrix().getValues(m);
        // Grabs the second sticker 2 px inside its top-left corner and moves it by (30, 20).
        drag(second, m[2] + 2, m[5] + 2, 30, 20);
        first.getStickerMatrix().getValues(f);
        // A zero-length drag only selects the first sticker.
        drag(first, f[2] + 2, f[5] + 2, 0, 0);
        // Presses at the first sticker's top-left corner shifted right by the width of drawable
        // sticker_9. Pressing there removes the sticker, as the next assertion checks.
        touch(first, MotionEvent.ACTION_DOWN, f[2] + BitmapFactory.decodeResource(a.getResources(), R.drawable.sticker_9).getWidth(), f[5]);
        assertEquals(Collections.singletonList(second), children(box, StickerView.class));

        tap(a.findViewById(R.id.filter_tab));
        ((ViewGroup) ((ViewGroup) a.findViewById(R.id.filters)).getChildAt(0)).getChildAt(3).performClick();
        tap(a.findViewById(R.id.okButton));
        Intent push = shadowOf(a).getNextStartedActivity();
        assertEquals(NotePushActivity.class.getName(), push.getComponent().getClassName());
        // The editor finishes when it hands over to the push screen.
        assertTrue(a.isFinishing());
        NoteImage result = push.getParcelableExtra("noteImageInfo");
        assertEquals(3, result.filter);
        assertEquals(1, result.stickerList.size());
        // The remaining sticker's translation is its start plus the drag, within 0.01.
        assertEquals(m[2] + 30, result.stickerList.get(0).matrix[2], 0.01);
        assertEquals(m[5] + 20, result.stickerList.get(0).matrix[5], 0.01);
    }

    /** Taps an image slot of the push screen and a button of its sheet. */
    private static void sheet(Activity a, int slot, int button) {
        tap(a.findViewById(slot));
        // Sheet buttons are found by id 100 + button, so button 1 is id 101 and button 3 is id
        // 103.
        tap(ShadowDialog.getLatestDialog().findViewById(100 + button));
    }

    @Test
    public void pushAddsEditsCoversDeletesAndPublishes() throws Exception {
        backend.actAs(7);
        NoteImage cover = new NoteImage();
        cover.imgPath = png;
        NotePushActivity p = Robolectric.buildActivity(NotePushActivity.class, new Intent().putExtra("noteImageInfo", cover)).setup().get();
        // Publishing with empty text shows a toast and keeps the screen open.
        tap(p.findViewById(R.id.tv_right));
        assertEquals("text is required", "请输入笔记内容", ShadowToast.getTextOfLatestToast());
        assertFalse(p.isFinishing());

        // add: picker, crop, then the editor answers
        tap(p.findViewById(R.id.second_img));
        // Tapping the empty second slot starts an image picker; its result makes the screen start
        // the crop for a result.
        IntentForResult pick = shadowOf(p).getNextStartedActivityForResult();
        String png2 = image("cover");
        shadowOf(p).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Collections.singletonList(png2))));
        IntentForResult crop = shadowOf(p).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        NoteImage added = new NoteImage();
        added.imgPath = png2;
        // The crop's NoteImage fills the second slot and reveals the third.
        shadowOf(p).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("noteImageInfo", added));
        assertEquals(View.VISIBLE, p.findViewById(R.id.third_img).getVisibility());

        // set the second as cover, then edit the cover (request 8020)
        sheet(p, R.id.second_img, 1);
        // After the swap, the first slot holds png2, so editing it starts the editor with request
        // 8020 and that path.
        sheet(p, R.id.first_img, 1);
        IntentForResult edit = shadowOf(p).getNextStartedActivityForResult();
        assertEquals(8020, edit.requestCode);
        assertEquals(png2, edit.intent.getStringExtra("path"));
        // The editor receives the slot's NoteImage; a copy with filter 2 is returned as the edited
        // result.
        NoteImage edited = edit.intent.getParcelableExtra("imageInfo");
        edited.filter = 2;
        shadowOf(p).receiveResult(edit.intent, Activity.RESULT_OK, new Intent().putExtra("noteImageInfo", edited));
        // delete the other image: the third slot hides again
        sheet(p, R.id.second_img, 3);
        // Deleting the remaining non-cover image leaves one image, and the third slot turns
        // INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, p.findViewById(R.id.third_img).getVisibility());

        ((EditText) p.findViewById(R.id.text_content)).setText("好用");
        tap(p.findViewById(R.id.tv_right));
        // The screen finishes at once, before the post's answer arrives.
        assertTrue(p.isFinishing());
        Robo.awaitRequest(backend, "/cpnote/post");
        Robo.await(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
        List<String> sent = new ArrayList<>();
        // Lists the actions of every broadcast the application sent, in order.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            sent.add(i.getAction());
        }
        assertEquals("[posted, post_success]", sent.toString());
        // the new note leads the home feed
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Reads the home fragment's feed list, whose first holder must show the posted text.
        RecyclerView feed = (RecyclerView) main.getHomeFragment().refreshList.findViewById(R.id.recycle_view_list_item);
        Robo.await(() -> feed.findViewHolderForAdapterPosition(0) != null);
        assertEquals("好用", Robo.text(feed.findViewHolderForAdapterPosition(0).itemView, R.id.tv_content));
    }

    @Test
    public void tagListOpensWithItsNamesAndTextEntryReturnsOnTheKeyboardAction() {
        AddTagActivity tags = Robolectric.buildActivity(AddTagActivity.class).setup().get();
        ListView rows = ((StickyListHeadersListView) tags.findViewById(R.id.list)).getWrappedList();
        // Waits for the three rows of the wrapped list.
        Robo.await(() -> rows.getChildCount() == 3);
        assertEquals("小蓝瓶", Robo.text(rows.getChildAt(1), R.id.text_view));

        EditTextActivity entry = Robolectric.buildActivity(EditTextActivity.class).setup().get();
        EditText text = (EditText) entry.findViewById(R.id.et_content);
        text.setText("好用");
        // The keyboard's done action finishes the entry screen and returns the typed text in the
        // "text" extra.
        text.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(entry.isFinishing());
        assertEquals("好用", shadowOf(entry).getResultIntent().getStringExtra("text"));
    }

    @Test
    public void goodsTagFieldsPickEachTypeAndOkPlacesTag() {
        // Opened straight with a path instead of through the crop screen.
        ImageProcessActivity a = editor(new Intent().putExtra("path", png));
        tapImage(a, 36, 36);
        // Opens the goods tag form.
        tap(a.findViewById(R.id.goodsSpider));
        // goods with no brand yet: its brand is fetched
        select(a, R.id.brand_name_edit, "红", "/cpnote/searchGoodsOfBrand", 1);
        Robo.awaitRequest(backend, "/cpnote/brand");
        Robo.await(() -> "资生堂".equals(field(a, R.id.brand_edit)));
        // A Latin query puts a "click to add" entry showing the typed text at row 0; row 1 is
        // picked. That brand replaces the one fetched above.
        View add = select(a, R.id.brand_edit, "lan", "/cpnote/searchBrand", 1).getChildAt(0);
        assertEquals("点击添加: lan", ((TextView) add.findViewById(R.id.search_text)).getText().toString());
        assertEquals(View.VISIBLE, add.findViewById(R.id.search_tags).getVisibility());
        // a city with no country yet: its country is fetched
        select(a, R.id.location_edit, "东", "/cpnote/searchCityOfCountry", 1);
        Robo.awaitRequest(backend, "/cpnote/region");
        Robo.await(() -> "日本".equals(field(a, R.id.location_type_edit)));
        select(a, R.id.location_type_edit, "韩", "/cpnote/searchCountry", 1);
        // Empty query with no request: the price type takes its first row.
        select(a, R.id.price_type_edit, "", null, 0);
        ((ClearableTextView) a.findViewById(R.id.price_edit)).setText("5800");
        // Confirming the form puts one ImageTagView on the image.
        tap(a.findViewById(R.id.btn_tag_ok));
        assertEquals(1, children(a.getContainer(), ImageTagView.class).size());

        tap(a.findViewById(R.id.okButton));
        // This editor was opened without the crop chain, and OK returns its NoteImage as a result.
        GoodsTag tag = ((NoteImage) shadowOf(a).getResultIntent().getParcelableExtra("noteImageInfo")).goodsTagList.get(0);
        // The later brand and country picks win over the fetched ones, while the city from the
        // first pick stays.
        assertEquals("兰蔻 红腰子精华 5800 韩国 东京", tag.brandInfo.name + " " + tag.goodsInfo.name + " " + tag.price + " "
                + tag.country.local_name + " " + tag.city.local_name);
        assertEquals(field(a, R.id.price_type_edit), tag.currency.name);
    }

    @Test
    public void textTagsAddMoveByDragAndDeleteAfterConfirm() {
        ImageProcessActivity a = editor(new Intent().putExtra("path", png));
        tapImage(a, 36, 36);
        // Picks row 0 for the typed text "好用", whose query the next line checks percent-encoded.
        select(a, R.id.textSpider, "好用", "/cpnote/findTextTags", 0);
        assertEquals("key=%E5%A5%BD%E7%94%A8&", backend.lastQuery("/cpnote/findTextTags"));
        tapImage(a, 180, 180);
        select(a, R.id.textSpider, "好", "/cpnote/findTextTags", 1);
        List<View> tags = children(a.getContainer(), ImageTagView.class);
        assertEquals(2, tags.size());
        View moved = tags.get(0);
        float x = moved.getX();
        // Drags from (5, 5) inside the first tag by 36 px to the right, which must move it by 36
        // px within 0.5.
        drag(moved, 5, 5, 36, 0);
        assertEquals(x + 36, moved.getX(), 0.5);
        View removed = tags.get(1);
        // A down before the long click, as a real press would give, then the long click opens the
        // confirm dialog.
        touch(removed, MotionEvent.ACTION_DOWN, 5, 5);
        removed.performLongClick();
        // Only the positive button deletes; the moved tag is all that is left.
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(Collections.singletonList(moved), children(a.getContainer(), ImageTagView.class));

        tap(a.findViewById(R.id.okButton));
        NoteImage result = shadowOf(a).getResultIntent().getParcelableExtra("noteImageInfo");
        assertEquals(1, result.textTagList.size());
        assertEquals("好用", result.textTagList.get(0).text);
        // The stored x is checked within 0.001 after the drag.
        assertEquals(0.2f, result.textTagList.get(0).posX, 0.001);
    }

    /** Holds the record button for millis, the finger moving a little (the recorder reads the wall clock). */
    private static void hold(View rec, long millis, float releaseY) throws InterruptedException {
        touch(rec, MotionEvent.ACTION_DOWN, 10, 10);
        touch(rec, MotionEvent.ACTION_MOVE, 12, 12);
        // The recorder reads the wall clock, so the test thread must really sleep for the held
        // time.
        Thread.sleep(millis);
        // The release point decides the outcome: y = 10 on the button keeps the recording, while y
        // = -50 above it cancels.
        touch(rec, MotionEvent.ACTION_UP, 10, releaseY);
    }

    @Test
    public void audioTagRecordsWhileHeldAndEditorCancelLeaves() throws Exception {
        ImageProcessActivity a = editor(new Intent().putExtra("path", png));
        View rec = a.findViewById(R.id.recordButton);
        tapImage(a, 36, 36);
        tap(a.findViewById(R.id.audioSpider));
        hold(rec, 0, 10);
        // A 0 ms hold is refused with a toast, and the record button stays shown.
        assertEquals("录音时间太短", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, rec.getVisibility());
        hold(rec, 2100, 10);
        List<View> tags = children(a.getContainer(), TagView.class);
        assertEquals(1, tags.size());
        // 2100 ms is shown as 2 seconds on the tag label; after a kept recording the button hides.
        assertTrue(((TextView) tags.get(0).findViewById(R.id.textOfTag)).getText().toString().endsWith("2″"));
        assertEquals(View.GONE, rec.getVisibility());
        // released above the button: cancelled, no tag
        tapImage(a, 180, 180);
        tap(a.findViewById(R.id.audioSpider));
        // A release above the button adds no tag, and the button still hides.
        hold(rec, 0, -50);
        assertEquals(1, children(a.getContainer(), TagView.class).size());
        assertEquals(View.GONE, rec.getVisibility());

        // Cancel finishes the editor without setting any result.
        tap(a.findViewById(R.id.cancelButton));
        assertTrue(a.isFinishing());
        assertNull(shadowOf(a).getResultIntent());
    }
}
