/*
 * Robolectric tests drive the extract-copy hub through its four ViewPager tabs and the screens
 * they open, checking cached lookups, speech recognition of generated media, Word documents read
 * into text, and handing text to the home editor. Media come from spoken, which runs espeak-ng and
 * then ffmpeg, so both tools must be on the PATH; exec fails the test on any non-zero exit. upload
 * posts a file to the TestHost server and returns the URL it reports. Every test runs between
 * TestScreens.start and TestScreens.closeAll, and tab must idle the main looper before a page's
 * fragment can be found.
 */
package com.my.peiyine.ui.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.my.peiyine.R;
import com.my.peiyine.Probe;
import com.my.peiyine.RefreshEvents;
import com.my.peiyine.TestHost;
import com.my.peiyine.TestScreens;
import com.my.peiyine.bl.bizinterface.model.Mp3Info;
import com.my.peiyine.cloud.file.StoragePaths;
import com.my.peiyine.cloud.file.CommonUtils;
import com.my.peiyine.ui.fragment.ExtractCopyImageFragment;
import com.my.peiyine.ui.fragment.ExtractCopyLocalFragment;
import com.my.peiyine.ui.fragment.LocalExtractCopyFragment;
import com.my.peiyine.ui.fragment.OnlineExtractFragment;
import com.my.peiyine.ui.main.CropActivity;
import com.my.peiyine.ui.main.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.json.JSONObject;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import SharedPrefs.Keeper.MessageUtils.PrefsHelper;

/** X: the extract-text screens (links, local files, Txt/Word, pictures) and sending text to the editor. */
@RunWith(RobolectricTestRunner.class)
public class ExtractTextScreensTest {
    /**
     * Holds the generated speech, picture and media files; JUnit deletes the folder after each
     * test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        TestScreens.start();
    }

    @After
    public void closeScreens() {
        // JUnit runs this after every test, whether it passed or failed.
        TestScreens.closeAll();
    }

    /**
     * Selects the page without animation and idles the main looper so ViewPager attaches that
     * page's fragment. It then returns the first attached fragment of the requested type. The
     * search is by type, not by position, and it throws AssertionError when no fragment of that
     * type is attached.
     */
    static <T extends Fragment> T tab(ExtractCopyActivity hub, int index, Class<T> type) {
        ViewPager pager = hub.findViewById(R.id.vp);
        pager.setCurrentItem(index, false);
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : hub.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no tab " + type);
    }

    // J84, J85, J92
    @Test
    public void linkTabShowsACachedExtractionAndSendsEditedTextToTheEditor() throws Exception {
        // A null intent opens the hub with no extras; its pager must hold exactly four pages.
        ExtractCopyActivity hub = TestScreens.open(ExtractCopyActivity.class, null);
        assertEquals(4, ((ViewPager) hub.findViewById(R.id.vp)).getAdapter().getCount());
        Probe.readableTabs(hub.findViewById(R.id.tl_1));
        // Visiting each tab in turn builds every page. The link tab comes last so its view is the
        // one used for the rest of the test.
        tab(hub, 1, LocalExtractCopyFragment.class);
        tab(hub, 2, ExtractCopyLocalFragment.class);
        tab(hub, 3, ExtractCopyImageFragment.class);
        View online = tab(hub, 0, OnlineExtractFragment.class).getView();

        TestScreens.login(30);
        String link = "https://v.example.com/s/cached/";
        // LINK_DATA holds a JSON array of link/content pairs. Because the typed link matches the
        // seeded entry, the result field must show that content as soon as the click is handled.
        PrefsHelper.put(hub, "LINK_DATA", "[{\"link\":\"" + link + "\",\"content\":\"已经提取过的文案\"}]");
        ((EditText) online.findViewById(R.id.url_et)).setText(link);
        TestScreens.click(online.findViewById(R.id.tts_play_btn));
        EditText result = online.findViewById(R.id.results_et);
        assertEquals("已经提取过的文案", result.getText().toString());

        // a new link goes to the parser, the download and the speech recognizer: a video of English speech
        String video = upload(spoken("said.mp4", "-f", "lavfi", "-i", "color=c=orange:s=320x240:r=15", "-shortest",
                "-c:v", "libx264", "-pix_fmt", "yuv420p"));
        ((EditText) online.findViewById(R.id.url_et)).setText(video);
        // The uploaded video's sound is the spoken phrase. The lavfi colour source is a second
        // input, and -shortest ends the output with the speech.
        TestScreens.click(online.findViewById(R.id.tts_play_btn));
        // Polls for up to 30 seconds while the link is parsed, downloaded and recognised.
        TestHost.runUntil(() -> result.getText().toString().contains("yes yes yes"), 30000);
        // Two extractions have run by now, yet the counter must read 1, so only the fresh one
        // counts.
        assertEquals(1, PrefsHelper.get(hub, "RemoveCopyExtraction", 0));

        result.setText("");
        TestScreens.click(online.findViewById(R.id.use_this_copy));
        // Sending an empty result is refused with a toast.
        assertEquals("无效文案", ShadowToast.getTextOfLatestToast());
        StringBuilder tooLong = new StringBuilder();
        while (tooLong.length() <= 20000) tooLong.append("很长的文案");
        result.setText(tooLong);
        TestScreens.click(online.findViewById(R.id.use_this_copy));
        assertEquals("字数大于20000！", ShadowToast.getTextOfLatestToast());
        // Neither refused send may start an activity; getNextStartedActivity also clears the queue
        // for the check below.
        assertEquals(null, shadowOf(hub).getNextStartedActivity());

        // Listening starts just before the valid send, so the events read below come from it.
        RefreshEvents events = RefreshEvents.listen();
        result.setText("改过的文案");
        TestScreens.click(online.findViewById(R.id.use_this_copy));
        // A valid send opens HomeActivity, stores the text under "cache", and posts home_index 0
        // and a txtInput event.
        assertEquals(HomeActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        assertEquals("改过的文案", PrefsHelper.get(hub, "cache", ""));
        assertEquals(0, events.last("home_index").index);
        assertTrue(events.last("txtInput") != null);
        events.stop();
    }

    // J84 J86 J87 J88 J90 J93
    @Test
    public void extractionScreensShowNoLabelsMadeFromViewIds() throws Exception {
        TestScreens.login(0);
        ExtractCopyActivity hub = TestScreens.open(ExtractCopyActivity.class, null);
        // Scans the views of all four tabs, then the picture tab's add dialog and four more
        // screens, for labels made from view ids.
        Fragment[] tabs = {tab(hub, 0, OnlineExtractFragment.class), tab(hub, 1, LocalExtractCopyFragment.class),
                tab(hub, 2, ExtractCopyLocalFragment.class), tab(hub, 3, ExtractCopyImageFragment.class)};
        List<String> found = new ArrayList<>();
        for (Fragment f : tabs) found.addAll(TestScreens.idLabels(f.getView()));
        CommonUtils.initOcr();
        TestScreens.click(tabs[3].getView().findViewById(R.id.m_add_ll));
        found.addAll(TestScreens.idLabels(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        // A blank 40x40 PNG gives CropActivity a real file for its imagePath extra.
        File picture = tmp.newFile("p.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent[] screens = {new Intent(hub, ExtractAudioActivity.class).putExtra("type", "mp3"), new Intent(hub, RttActivity.class),
                new Intent(hub, TextWordSelectionActivity.class), new Intent(hub, CropActivity.class).putExtra("imagePath", picture.getPath())};
        for (Intent in : screens) {
            // Resolves the activity class from the intent's component name so one open call
            // handles every screen. asSubclass fails at once if a class is not an Activity.
            Class<? extends Activity> type = Class.forName(in.getComponent().getClassName()).asSubclass(Activity.class);
            found.addAll(TestScreens.idLabels(TestScreens.open(type, in).getWindow().getDecorView()));
        }
        // Comparing the list's text with "[]" makes a failure print every offending label.
        assertEquals("[]", found.toString());
    }

    /**
     * Writes a zip holding only word/document.xml, with one w:p paragraph per argument. The text
     * is inserted unescaped, so paragraphs must not contain '<' or '&'. Returns the same file.
     */
    static File docx(File file, String... paragraphs) throws Exception {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry("word/document.xml"));
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><w:document xmlns:w=\"http://schemas.openxmlformats.org/wordprocessingml/2006/main\"><w:body>");
            for (String p : paragraphs) xml.append("<w:p><w:r><w:t>").append(p).append("</w:t></w:r></w:p>");
            zip.write(xml.append("</w:body></w:document>").toString().getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return file;
    }

    // J87
    @Test
    public void wordTabReadsAChosenDocxIntoTheText() throws Exception {
        TestScreens.login(0);
        // Marks external storage as mounted so the Documents folder under it can be created and
        // listed.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File docs = new File(Environment.getExternalStorageDirectory(), "Documents");
        docs.mkdirs();
        // The Word file is named "稿子". A small non-Word file sits beside it in the same folder.
        docx(new File(docs, "稿子.docx"), "第一段", "第二段");
        Files.write(new File(docs, "notes.bin").toPath(), new byte[]{1, 2});

        ExtractCopyActivity hub = TestScreens.open(ExtractCopyActivity.class, null);
        View word = tab(hub, 2, ExtractCopyLocalFragment.class).getView();
        TestScreens.click(word.findViewById(R.id.add_media));
        // peek leaves the intent queued; it is reused below as the request key when the result is
        // delivered.
        Intent pick = shadowOf(hub).peekNextStartedActivityForResult().intent;
        assertEquals(TextWordSelectionActivity.class.getName(), pick.getComponent().getClassName());

        TextWordSelectionActivity select = TestScreens.open(TextWordSelectionActivity.class, pick);
        // Pressing next with nothing chosen must bring up a dialog asking for a file first.
        TestScreens.click(select.findViewById(R.id.m_next_tv));
        assertTrue(TestScreens.shows(org.robolectric.shadows.ShadowDialog.getLatestDialog(), "请先选择文件"));
        RecyclerView files = select.findViewById(R.id.recycler_view);
        TestHost.runUntil(() -> files.getAdapter().getItemCount() > 0, 10000);
        int row = 0;
        while (!((Mp3Info) ((com.my.peiyine.ui.adapter.Mp3SelectAdapter) files.getAdapter()).getItems().get(row)).getUrl().endsWith("稿子.docx")) row++;
        // Measuring and laying out at 480x800 makes the RecyclerView bind rows. Without it,
        // findViewHolderForAdapterPosition returns null, so the chosen row must fall within those
        // 800 pixels.
        files.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        files.layout(0, 0, 480, 800);
        TestScreens.click(files.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.m_root_ll));
        TestScreens.click(select.findViewById(R.id.m_next_tv));
        assertTrue(select.isFinishing());
        // The chosen file comes back as a serialized Mp3Info under "data".
        Mp3Info chosen = (Mp3Info) shadowOf(select).getResultIntent().getSerializableExtra("data");
        assertTrue(chosen.getUrl().endsWith("稿子.docx"));

        // Robolectric matches the pick intent to its pending request to find the request code.
        shadowOf(hub).receiveResult(pick, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        EditText text = word.findViewById(R.id.results_et);
        TestHost.runUntil(() -> text.getText().length() > 0, 10000);
        // Paragraphs arrive joined by a newline; trim drops any trailing one. The title is the
        // file name without its extension.
        assertEquals("第一段\n第二段", text.getText().toString().trim());
        assertEquals("稿子", ((TextView) word.findViewById(R.id.tv_title)).getText().toString());
    }

    // J86
    @Test
    public void localTabShowsTheCachedTextOfAPickedFileOrRecognizesIt() throws Exception {
        TestScreens.login(30);
        ExtractCopyActivity hub = TestScreens.open(ExtractCopyActivity.class, null);
        View local = tab(hub, 1, LocalExtractCopyFragment.class).getView();
        TestScreens.click(local.findViewById(R.id.add_media));
        // getNext removes the intent from the queue, so the later getNext after change_audio sees
        // only the new pick.
        Intent pick = shadowOf(hub).getNextStartedActivityForResult().intent;
        assertEquals(AudioAndVideoSelectionActivity.class.getName(), pick.getComponent().getClassName());

        File known = tmp.newFile("known.mp3");
        Files.write(known.toPath(), new byte[]{1, 2, 3});
        // audioLinkData is keyed by file path. The three arbitrary bytes are never recognised,
        // because the cached content for that path must appear instead.
        PrefsHelper.put(hub, "audioLinkData", "[{\"link\":\"" + known.getPath() + "\",\"content\":\"缓存的文案\"}]");
        Mp3Info info = new Mp3Info();
        info.setUrl(known.getPath());
        info.setTitle("known");
        shadowOf(hub).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("data", info));
        // Idles the main looper so the result handler runs before the fields are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("缓存的文案", ((EditText) local.findViewById(R.id.results_et)).getText().toString());
        assertEquals("known", ((TextView) local.findViewById(R.id.tv_title)).getText().toString());

        // another file is uploaded and its English speech recognised
        info.setUrl(spoken("other.mp3").getPath());
        TestScreens.click(local.findViewById(R.id.change_audio));
        pick = shadowOf(hub).getNextStartedActivityForResult().intent;
        // The same Mp3Info now points at an uncached mp3, which ffmpeg encoded from the speech as
        // its extension implies, so this pick must go through upload and recognition.
        shadowOf(hub).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("data", info));
        EditText result = local.findViewById(R.id.results_et);
        TestHost.runUntil(() -> result.getText().toString().contains("yes yes yes"), 30000);
    }

    // J93
    @Test
    public void recordingToTextShowsWhatWasSaid() throws Exception {
        TestScreens.login(30);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Raw speech at 16 kHz, mono, signed 16-bit little-endian: two bytes per sample.
        byte[] said = Files.readAllBytes(spoken("said.pcm", "-ar", "16000", "-ac", "1", "-f", "s16le").toPath());
        // Counts bytes handed to the recorder. It is shared between the recording thread and the
        // waits below.
        AtomicInteger served = new AtomicInteger();
        // the microphone: the speech, then silence, at the pace a device records
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                // Atomically reserves 2*size bytes, so concurrent reads never hand out the same
                // bytes twice.
                int from = served.getAndAdd(2 * size);
                for (int i = 0, b = from; i < size; i++, b += 2) {
                    // Builds each sample little-endian: the low byte is masked to 0..255 and the
                    // high byte keeps its sign. For example, 0x34 then 0x12 gives 0x1234. Past the
                    // end of the speech, samples are 0, which is silence.
                    data[offset + i] = b + 1 < said.length ? (short) ((said[b] & 0xff) | said[b + 1] << 8) : 0;
                }
                // 16000 samples a second is 16 per millisecond, so a 1600-sample read sleeps 100
                // ms and the speech arrives at real-time pace.
                SystemClock.sleep(size / 16);
                return size;
            }
        });
        RttActivity rtt = TestScreens.open(RttActivity.class, null);
        TestScreens.click(rtt.findViewById(R.id.m_record_iv));
        // The count only exceeds the speech's length once silence is being served, so the whole
        // phrase has been recorded by then.
        TestHost.runUntil(() -> served.get() > said.length, 20000);
        TestScreens.pause();
        // A second tap on the record button ends the recording; the recognised phrase must then
        // appear in m_speak_tv.
        TestScreens.click(rtt.findViewById(R.id.m_record_iv));
        TextView speak = rtt.findViewById(R.id.m_speak_tv);
        TestHost.runUntil(() -> speak.getText().toString().contains("yes yes yes"), 20000);
        // The recording must also be written to raw.pcm, at least as long as the speech fed in.
        File raw = new File(StoragePaths.rootTmpDirPath() + "raw.pcm");
        TestHost.runUntil(() -> raw.length() >= said.length, 5000);
    }

    /** "yes yes yes" said in US English by espeak-ng, made into name by ffmpeg with the arguments after the speech input. */
    File spoken(String name, String... args) throws Exception {
        // Every call writes its speech to the same said.wav, overwriting the previous one; only
        // the output name differs.
        File wav = new File(tmp.getRoot(), "said.wav"), out = new File(tmp.getRoot(), name);
        exec("espeak-ng", "-v", "en-us+f2", "-w", wav.getPath(), "yes yes yes");
        // -v error limits ffmpeg's logging and -y overwrites an existing output. The extra
        // arguments follow the speech input, so they can add inputs or set output options, and the
        // output's extension picks its format.
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-y", "-i", wav.getPath()));
        cmd.addAll(Arrays.asList(args));
        cmd.add(out.getPath());
        exec(cmd.toArray(new String[0]));
        return out;
    }

    static void exec(String... cmd) throws Exception {
        // Output is merged and discarded so the child never blocks on a full pipe. The failure
        // message is the whole command line.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        assertEquals(String.join(" ", cmd), 0, p.waitFor());
    }

    /** The file put on the server as a user's upload; its URL. */
    static String upload(File file) throws Exception {
        // The file name is appended to the query unencoded. The reply's JSON data.url is what the
        // method returns.
        HttpURLConnection c = (HttpURLConnection) new URL(TestHost.server().baseUrl() + "/upload?name=" + file.getName()).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            Files.copy(file.toPath(), out);
        }
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data").getString("url");
        }
    }
}
