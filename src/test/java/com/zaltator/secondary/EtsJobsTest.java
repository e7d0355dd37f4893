/*
 * Runs the homework and exam module's requests, downloads, parsing and scoring against the stub
 * server. setUp clears the stub's stored answers and inits EtsManager for the online build and the
 * xdh channel; most tests then renew a student's card and sign in. start and send attach a
 * ResultListener that puts either the reply bean or the error code into a one-slot array, which
 * send polls. Downloads count a call to the listener's logWarning as done. Scoring writes a
 * synthetic WAV, queues a point and moves the main looper's clock until the answer is synced.
 */
package com.zaltator.secondary;

import static com.dalnoro.learnremit.TestSupport.server;
import static com.dalnoro.learnremit.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zaltator.secondary.adapter.HomeworkListAdapter;
import com.zaltator.secondary.download.DownloadManager;
import com.zaltator.secondary.download.FlowWorkManager;
import com.zaltator.secondary.download.Logger;
import com.zaltator.secondary.e.homework.HomeworkInfoRequest;
import com.zaltator.secondary.e.homework.HomeworkListRequest;
import com.zaltator.secondary.e.homework.HomeworkSetUseTimeRequest;
import com.zaltator.secondary.e.sync.AudioSyncRequest;
import com.zaltator.secondary.listener.CourseDownloadListener;
import com.zaltator.secondary.listener.OnInfoCheckListener;
import com.zaltator.secondary.listener.PaperListener;
import com.zaltator.secondary.model.BaseRespone;
import com.zaltator.secondary.model.bean.AudioSyncBean;
import com.zaltator.secondary.model.bean.AudioSyncRes;
import com.zaltator.secondary.model.bean.ChildPaperItemBean;
import com.zaltator.secondary.model.bean.HomeworkInfoRes;
import com.zaltator.secondary.model.bean.HomeworkListItemRes;
import com.zaltator.secondary.model.bean.HomeworkListRes;
import com.zaltator.secondary.model.bean.PaperBean;
import com.zaltator.secondary.model.bean.PaperPointBean;
import com.zaltator.secondary.model.bean.ResourceListRes;
import com.zaltator.secondary.model.bean.SectionItemBean;
import com.zaltator.secondary.model.bean.SetMockStructBean;
import com.zaltator.secondary.model.bean.SetMockStructItemBean;
import com.zaltator.secondary.model.bean.SystemConfigBean;
import com.zaltator.secondary.model.event.ReLoginEvent;
import com.zaltator.secondary.request.BaseRequest;
import com.zaltator.secondary.request.ResultListener;
import com.zaltator.secondary.resource.ResourceListRequest;
import com.zaltator.secondary.ui.answer.DialogueExamPresenter;
import com.zaltator.secondary.ui.learn.work.WorkHistoryAct;
import com.zaltator.secondary.utils.AppPrefsUtils;
import com.zaltator.secondary.utils.ChannelConfig;
import com.zaltator.secondary.utils.EtsManager;
import com.zaltator.secondary.utils.FileUtils2;
import com.zaltator.secondary.utils.PaperPointFactory;
import com.zaltator.secondary.utils.PaperUtils;
import com.zaltator.secondary.utils.PathUtils;
import com.zaltator.secondary.utils.PprUtils;
import com.zaltator.secondary.utils.SettingsStore;
import com.zaltator.secondary.utils.StudentUtils;
import com.zaltator.secondary.utils.SystemConstant;
import com.zaltator.secondary.utils.helper.PointHelper;
import com.zaltator.secondary.widget.webview.ExamWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import de.greenrobot.event.EventBus;
import stubserver.StubServer;

/**
 * The homework and exam module's jobs against the stub server: sign-in through the signed envelope,
 * the homework list and info, paper zips downloaded, unzipped and parsed, recorded answers scored
 * and synced, and init's choice of hosts and channel.
 */
@RunWith(RobolectricTestRunner.class)
public class EtsJobsTest {

    /**
     * The Robolectric application, set again for each test and passed to every request and to
     * init.
     */
    private Application app;

    @Before
    public void setUp() {
        // Runs before init, so each test starts with the stub's answers forgotten and with the
        // online hosts and xdh channel set, whatever the test before it changed.
        server().ets().forgetAnswers();
        app = RuntimeEnvironment.getApplication();
        EtsManager.getInstance().init(app, SystemConstant.BUILD_TYPE_ONLINE, "xdh");
    }

    /** Signs in the way EtsTransferAct does and waits for the outcome: "ok" or the error code. */
    private String signIn(String channel, String loginJson) {
        // A one-slot array lets the anonymous listener pass its outcome back; waitUntil polls it
        // until one of the two callbacks has filled it.
        String[] result = new String[1];
        StudentUtils.getInstance().login(app, channel, loginJson, new OnInfoCheckListener() {
            @Override
            public void onResultSuccess() {
                result[0] = "ok";
            }

            @Override
            public void onResultError(String code, String errorMsg) {
                // The error code takes the place of "ok", so callers compare the result with "ok"
                // or with a code.
                result[0] = code;
            }
        });
        waitUntil(() -> result[0] != null);
        return result[0];
    }

    private void signInStudent() {
        // Gives user 20001 the card e-2 with an expiry far ahead, so the card list after login has
        // a valid card to pick.
        server().ets().renewCard("20001", "e-2", "2099-08-31 23:59:59");
        // The xdh login body carries the user id and a session id.
        assertEquals("ok", signIn("xdh", "{\"uid\":\"20001\",\"session_id\":\"xdh-session-20001\"}"));
    }

    /** Sends a request; what it answers lands in the returned holder: the reply bean or the error code. */
    private static <T extends BaseRespone> Object[] start(BaseRequest<T> request) {
        // start does not wait, so a test can also check that no callback came at all, as the
        // expired-token test does.
        Object[] result = new Object[1];
        request.setCallback(new ResultListener<T>() {
            @Override
            public void onSuccess(T response) {
                result[0] = response;
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                result[0] = errorCode;
            }
        });
        request.send();
        return result;
    }

    /** Sends a request and waits: the reply bean, or the error code as a String. */
    private static <T extends BaseRespone> Object send(BaseRequest<T> request) {
        Object[] result = start(request);
        // Polls until a callback has stored its result: a bean comes back as the bean, an error as
        // its code.
        waitUntil(() -> result[0] != null);
        return result[0];
    }

    /** The homework list of a status: 1 the current, 5 the history. */
    private HomeworkListRes homework(int status) {
        HomeworkListRequest request = new HomeworkListRequest(app);
        // The parent account id saved from the chosen card at sign-in is sent with the list
        // request, which asks for at most 20 items.
        request.setParentAccountId(AppPrefsUtils.getEcardParentId());
        request.setLimit(20);
        request.setStatus(status);
        HomeworkListRes list = (HomeworkListRes) send(request);
        // checkData runs on the reply before any test reads it.
        list.checkData();
        return list;
    }

    @Test
    public void signInIsAnsweredThroughTheSignedEnvelope() {
        signInStudent();

        StubServer.Call login = server().lastCall("/g/user/login-xdh");
        // The login went to the online API host with the user's id.
        assertEquals("api.learnhub.example", login.host);
        assertEquals("20001", login.params.get("uid"));
        assertEquals("2", login.params.get("system"));
        // the card list was asked with the new token; the expired card is passed over for the valid one
        assertEquals(AppPrefsUtils.getToken(), server().lastCall("/m/ecard/list").params.get("token"));
        // Resource 801 and parent p-801 come from the valid card and are now kept in the prefs.
        assertEquals(801, AppPrefsUtils.getResourceIdOrDefault());
        assertEquals("p-801", AppPrefsUtils.getEcardParentId());
        assertEquals("20001", AppPrefsUtils.getUserLoginInfo().getUserId());
    }

    @Test
    public void badSignGetsItsCodeAndAnExpiredTokenAsksForLoginAgain() throws Exception {
        signInStudent();

        // Overwrites the private clientSecret of the ChannelConfig singleton by reflection, so the
        // request is signed with the wrong secret and the server answers 10002.
        Field secret = ChannelConfig.class.getDeclaredField("clientSecret");
        secret.setAccessible(true);
        secret.set(ChannelConfig.INSTANCE, "not-the-secret");
        assertEquals("10002", send(new ResourceListRequest(app)));
        // setChannel sets the real secret again, as the successful request that follows shows.
        ChannelConfig.INSTANCE.setChannel("xdh", SystemConstant.BUILD_TYPE_ONLINE);
        assertTrue(send(new ResourceListRequest(app)) instanceof ResourceListRes);

        // From here on the server treats this user's tokens as expired.
        server().ets().expireTokens("20001");
        ReLoginSubscriber subscriber = new ReLoginSubscriber();
        List<ReLoginEvent> events = subscriber.events;
        // This EventBus finds onEvent methods on registered objects by reflection, which is why
        // the subscriber class and its method are public.
        EventBus.getDefault().register(subscriber);
        try {
            Object[] answered = start(new ResourceListRequest(app));
            waitUntil(() -> !events.isEmpty());
            // The expired token comes back as a ReLoginEvent that asks for a tip to be shown.
            assertTrue(events.get(0).isShowTip());
            // The request's own listener has not been called, with either success or error.
            assertNull(answered[0]);
        } finally {
            // Unregistering in finally keeps a failed assertion from leaving the subscriber on the
            // shared default bus for later tests.
            EventBus.getDefault().unregister(subscriber);
        }
    }

    /** Stands for the screens' base classes, which answer ReLoginEvent by asking for a new login. */
    public static class ReLoginSubscriber {
        /**
         * Collects events in the order they arrive; the test reads the first one.
         */
        final List<ReLoginEvent> events = new ArrayList<>();

        /**
         * EventBus looks for the name onEvent, and the parameter type decides which events are
         * delivered.
         */
        public void onEvent(ReLoginEvent event) {
            events.add(event);
        }
    }

    @Test
    public void homeworkListAndInfoFillTheirBeans() {
        signInStudent();
        HomeworkListRes list = homework(1);

        assertEquals(3, list.getData().size());
        // All three current items are still to do.
        assertEquals(3, list.getToDoCount());
        assertTrue(list.isHaveClass());
        // The first item is the mock homework with the new structure; later tests pass on its
        // paper id and course type.
        HomeworkListItemRes mock = list.getData().get(0);
        assertEquals("7001", mock.getId());
        assertEquals("s7001", mock.getmPaperId());
        assertEquals("1", mock.getmCourseType());
        assertTrue(mock.isNewStruct() && mock.isValidStruct());
        assertEquals("7002", list.getData().get(1).getId());
        // The second item is the older single-zip homework.
        assertEquals(server().ets().zipName("old-60001"), list.getData().get(1).getFileName());

        // One answer in homework 7001 to entity 50102, the choose item: option B, scored 1.00.
        AudioSyncBean answer = new AudioSyncBean();
        answer.setWorkId("7001");
        answer.setResId("801");
        answer.setSetId("s7001");
        answer.setEntityId("50102");
        answer.setOrder("1");
        answer.setScore("1.00");
        answer.setChooseScoreDetail(1, "choose", "B");
        AudioSyncRequest sync = new AudioSyncRequest(app);
        sync.setSyncBean(answer);
        // The sync replies with the point it counted, here 1.
        assertEquals(1f, ((AudioSyncRes) send(sync)).getPoint(), 0.001);

        HomeworkInfoRequest request = new HomeworkInfoRequest(app);
        request.setHomeworkId("7001");
        request.setResourceId("801");
        HomeworkInfoRes info = (HomeworkInfoRes) send(request);
        // The homework's info now shows that answer: 1 point out of a total of 8, a single score
        // entry for 50102 whose detail holds the choice, and not passed.
        assertEquals(1f, info.getPoint(), 0.001);
        assertEquals(8f, info.getTotalPoint(), 0.001);
        assertEquals(25, info.getComplete());
        assertEquals(1, info.getScore().size());
        assertEquals(50102, info.getScore().get(0).getEntityId());
        assertTrue(info.getScore().get(0).getDetail().contains("\"choose\":\"B\""));
        assertFalse(info.isPass());

        // handed in below its pass line before its end: the history holds it, not passed, as its detail has it
        HomeworkSetUseTimeRequest handIn = new HomeworkSetUseTimeRequest(app);
        handIn.setHomeworkId("7001");
        handIn.setResourceId("801");
        handIn.setResetFlag(1);
        handIn.setUseTime(60);
        send(handIn);
        // The status 5 list goes through the history screen's filter, and the handed-in homework
        // comes last there.
        List<HomeworkListItemRes> history = WorkHistoryAct.filterHistory(homework(5));
        assertEquals("7001", history.get(history.size() - 1).getId());
        assertTrue(history.get(history.size() - 1).isUnPassWork());
        // and its row there shows 未达标
        View row = new HomeworkListAdapter(app, history, null).getView(history.size() - 1, null, null);
        // The adapter builds the row with no view to reuse and no parent. Every view from
        // tv_no_pass up to the row must be visible, so a hidden container fails the test just as a
        // hidden label would.
        for (View view = row.findViewById(R.id.tv_no_pass); view != row; view = (View) view.getParent()) {
            assertEquals(View.VISIBLE, view.getVisibility());
        }
    }

    /** Downloads one zip the way WorkDetailAct does, and waits until it is unzipped. */
    private void download(HomeworkListItemRes item, String url, int size, String fileName) {
        // Counts calls to logWarning; the first one ends the wait.
        AtomicInteger finished = new AtomicInteger();
        CourseDownloadListener listener = new CourseDownloadListener();
        // The listener gets the homework and the zip's url, size and file name before the download
        // is queued.
        listener.setHomeworkTaskInfo(item, url, size, fileName);
        listener.setCallback(new Logger() {
            @Override
            public void logException(String taskTag, String msg) {
            }

            @Override
            public void logTiming(String taskTag, String msg, String name, long current, long count) {
            }

            @Override
            public void logWarning(String taskTag, String msg) {
                // Only logWarning ends the wait; the other log calls are ignored.
                finished.incrementAndGet();
            }
        });
        DownloadManager.getInstance().downloadToDefaultDir(url, false, listener);
        waitUntil(() -> finished.get() > 0);
        // The unpacked folder, named after the zip's file name inside the resource dir, holds
        // file_list.
        assertTrue(new File(PathUtils.getResourceDir() + fileName, "file_list").isFile());
    }

    /** The current mock homework's zips, downloaded and parsed, with its speech items' text ids. */
    private PaperBean mockPaper(HomeworkListItemRes mock) {
        SetMockStructBean struct = mock.getStructs().get(0);
        // The contents are copied into a new list so the template can go first without changing
        // the struct's own list, and the template is downloaded before the contents.
        List<SetMockStructItemBean> zips = new ArrayList<>(struct.getContents());
        zips.add(0, struct.getTemplate());
        for (SetMockStructItemBean zip : zips) {
            // Each zip's url is the homework's base url followed by the zip's own path.
            download(mock, mock.getmBaseUrl() + zip.getUrl(), zip.getSize(), zip.getFileName());
        }
        PaperBean paper = PaperUtils.getInstance().getPaperBean(mock);
        String[] ppr = new String[1];
        PprUtils.getInstance().fetchPprResources(paper, new PaperListener() {
            @Override
            public void onResultChanged(boolean completed, String paperId, String errorText) {
                // Reports completion as "ok"; otherwise the paper id is stored, and the assertion
                // below prints it.
                ppr[0] = completed ? "ok" : paperId;
            }
        });
        waitUntil(() -> ppr[0] != null);
        assertEquals("ok", ppr[0]);
        return paper;
    }

    @Test
    public void paperZipsAreDownloadedCheckedByMd5UnzippedAndParsed() {
        signInStudent();
        HomeworkListRes list = homework(1);

        PaperBean paper = mockPaper(list.getData().get(0));
        // There are three sections, and the first is a read_chapter.
        assertEquals(3, paper.getSectionSize());
        assertEquals("read_chapter", paper.getSectionData().get(0).getCategory());
        // Items are looked up by entity id and index, as in 50101_1.
        SectionItemBean read = paper.getSectionItemBean("50101_1");
        List<String> steps = new ArrayList<>();
        for (ChildPaperItemBean step : read.getChildPaperBean().getFlowData()) {
            steps.add(step.getType());
        }
        // The read item first shows its page, then records.
        assertEquals("[0.html, 0.record]", steps.toString());
        // the exam_info value fills the passage's {{name}}
        assertTrue(read.getChildPaperBean().getFlowData().get(0).getChildHtmlBean().getJsparam().get(0).getValue(null)
                .contains("My friend Tom likes"));
        // The read item's ppr resource id was fetched; the choose item below needs none.
        assertEquals("ppr-50101-1", read.getPprResId());
        SectionItemBean choose = paper.getSectionItemBean("50102_1");
        assertFalse(choose.isNeedGetPprResId());
        // The choose item has two correct answers, the first B and worth 1 point.
        assertEquals(2, choose.getCorrectAnswerSize());
        assertEquals("B", choose.getCorrectAnswer().get(0).getStandardAnswer());
        assertEquals(1f, choose.getCorrectAnswer().get(0).getMaxScore(), 0.001);

        HomeworkListItemRes old = list.getData().get(1);
        // The older homework is a single zip at its own zip_url.
        download(old, old.getZip_url(), old.getSize(), old.getFileName());
        PaperBean oldPaper = PaperUtils.getInstance().getPaperBean(old);
        assertEquals("read_sentence", oldPaper.getSectionData().get(0).getCategory());
        SectionItemBean sentence = oldPaper.getSectionItemBean("60001_1");
        // The sentence item is worth 2 points and records in its second step.
        assertEquals(2f, sentence.getMaxScore(), 0.001);
        assertEquals("0.record", sentence.getChildPaperBean().getFlowData().get(1).getType());
        // the intro step's text goes to the exam page's function as its argument
        Activity exam = Robolectric.buildActivity(Activity.class).setup().get();
        // A bare activity is enough to host the ExamWebView for loading a step.
        ExamWebView page = new ExamWebView(exam);
        exam.setContentView(page);
        page.loadPaperItem(oldPaper.getSectionItemBean("60001_0").getChildPaperBean().getFlowData().get(0));
        // The load is posted, so the main looper runs before the last url is read.
        ShadowLooper.idleMainLooper();
        assertEquals("javascript:viewpng('Read the sentence aloud.');", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void aDownloadWhoseConnectionDropsLetsTheNextOneInTheQueueStart() throws Exception {
        signInStudent();
        HomeworkListItemRes mock = homework(1).getData().get(0);
        SetMockStructItemBean zip = mock.getStructs().get(0).getTemplate();
        String url = mock.getmBaseUrl() + zip.getUrl();
        // ServerSocket(0) takes any free local port. The first download's connection is accepted
        // but never answered, so that download stays open in front of the real one.
        try (ServerSocket dropping = new ServerSocket(0)) {
            // There is no listener, since only this download's place in the queue matters.
            DownloadManager.getInstance().downloadToDefaultDir("http://127.0.0.1:" + dropping.getLocalPort() + "/gone.zip", false, null);
            // accept blocks until the first download has connected.
            Socket first = dropping.accept();
            // the first download's connection drops once the second waits behind it
            new Thread(() -> {
                // Spins until DownloadManager reports the real zip as waiting, then drops the
                // first connection.
                while (!DownloadManager.getInstance().isWaiting(url)) {
                    Thread.onSpinWait();
                }
                try {
                    first.close();
                } catch (IOException ignored) {
                }
            }).start();
            // download returns only once the real zip is unpacked, which needs the dropped
            // download to have let it through.
            download(mock, url, zip.getSize(), zip.getFileName());
        }
    }

    @Test
    public void aPaperResCutShortIsDeletedAsADamagedPack() {
        signInStudent();
        HomeworkListItemRes old = homework(1).getData().get(1);
        download(old, old.getZip_url(), old.getSize(), old.getFileName());
        // the unpacked paper.res breaks off inside its second item's tag
        File res = new File(PathUtils.getResourceDir() + old.getFileName(), "paper.res");
        String text = new String(FileUtils2.readBytes(res.getPath()), StandardCharsets.UTF_8);
        // writeString puts the shortened text back over the unpacked file.
        FileUtils2.writeString(text.substring(0, text.indexOf("MaxScore=\"2\"")), res.getPath());
        // A paper.res that cannot be parsed gives no paper and is deleted.
        assertNull(PaperUtils.getInstance().getPaperBean(old));
        assertFalse(res.exists());
    }

    /** 16 kHz 16-bit mono WAV: a tone for voicedSeconds, then half a second of silence. */
    private static void writeWav(File file, double voicedSeconds) {
        // Worked example for 2.5 s: 40000 voiced samples plus 8000 silent ones (half a second at
        // 16 kHz) make 48000 samples, or 96000 bytes.
        int voiced = (int) (voicedSeconds * 16000);
        byte[] pcm = new byte[(voiced + 8000) * 2];
        for (int i = 0; i < voiced; i++) {
            // Each sample of the 220 Hz tone at amplitude 4000 is written low byte first. The
            // bytes after the voiced part stay zero from the new array, and that is the silence.
            short sample = (short) (4000 * Math.sin(2 * Math.PI * 220 * i / 16000.0));
            pcm[2 * i] = (byte) sample;
            pcm[2 * i + 1] = (byte) (sample >> 8);
        }
        // The raw samples go into a .pcm file next to the target, which pcmToWav then turns into
        // the WAV at file.
        File raw = new File(file.getPath() + ".pcm");
        FileUtils2.writeString("", raw.getPath());
        try (FileOutputStream out = new FileOutputStream(raw)) {
            out.write(pcm);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // Sample rate 16000 and 16 bits match the samples written above; 4096 is the buffer size
        // passed.
        assertTrue(FileUtils2.pcmToWav(raw, file, 16000L, 4096, (byte) 16));
    }

    /** Runs the main looper with its clock moving (SpeechManager polls every 300 ms). */
    private static void waitWithClock(BooleanSupplier done) {
        // Gives up after 20 real seconds. Each round moves the looper's clock 100 ms, so a task
        // posted 300 ms ahead runs by the third round, and the 20 ms sleep gives background
        // threads real time to progress.
        long end = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean()) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Test
    public void recordedAnswersAreScoredThroughTheSdkOrTheSocketAndSynced() throws Exception {
        signInStudent();
        HomeworkListItemRes mock = homework(1).getData().get(0);
        PaperBean paper = mockPaper(mock);
        // The read item's second flow step, its recording.
        ChildPaperItemBean recordStep = paper.getSectionItemBean("50101_1").getChildPaperBean().getFlowData().get(1);
        // The flow manager for the mock homework, built with its paper id, course type, homework
        // id and resource id.
        FlowWorkManager flow = new FlowWorkManager(app, paper, mock.getmPaperId(), "", 0, 0, mock.getmCourseType(), "",
                mock.getId(), mock.getResource_id(), "", new DialogueExamPresenter());

        // channel 1: the speech SDK; 2 (the server's setting): the scoring websocket
        for (int channel : new int[]{1, 2}) {
            // Each round saves a config that picks the scoring channel and a reject score of 3.5.
            AppPrefsUtils.saveSystemConfig(new Gson().fromJson("{\"android_ai_cloud_channel\":" + channel
                    + ",\"mobile_accept_reject_score\":\"3.5\"}", SystemConfigBean.class));
            // A new point is built each round, so each channel scores its own recording.
            PaperPointBean point = PaperPointFactory.buildPaperPoint(paper, recordStep, mock.getmCourseType(),
                    mock.getResource_id(), mock.getId(), "");
            // Writes 2.5 s of tone followed by half a second of silence to the point's record
            // file.
            writeWav(point.getRecordLocalFile(), 2.5);
            // Once marked as ended and queued, the point waits for rePoint to pick it up.
            point.setRecordEnd();
            PointHelper.getInstance().addWaitPoint(point);
            // The counts are taken before each round because the stub's log keeps calls from
            // earlier rounds and tests.
            int synced = calls("/m/audio/sync-v2");
            int sdkCalls = calls("/msp.do");
            flow.rePoint();
            waitWithClock(() -> calls("/m/audio/sync-v2") > synced);
            // Channel 1 adds exactly one speech SDK call; channel 2 scores over the socket and
            // adds none.
            assertEquals(channel == 1 ? sdkCalls + 1 : sdkCalls, calls("/msp.do"));

            StubServer.Call sync = server().lastCall("/m/audio/sync-v2");
            assertEquals("50101", sync.params.get("entity_id"));
            // 2.5 s voiced of the 5.2 s the text needs: scored, not rejected
            float score = Float.parseFloat(sync.params.get("score"));
            // The score must lie strictly between 1 and 4.5.
            assertTrue(String.valueOf(score), score > 1 && score < 4.5);
            assertTrue(sync.params.get("upload_file_url").startsWith("http://meepo-dx.xf-yun.com/download?key=dx"));
            // The point's xml records the answer as not rejected, and the text served at the
            // detail url contains that xml.
            String xml = new String(FileUtils2.readBytes(point.getPointXmlPath()), StandardCharsets.UTF_8);
            assertTrue(xml.contains("is_rejected=\"false\""));
            try (InputStream in = new URL(sync.params.get("detail_file_url")).openStream()) {
                assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains(xml));
            }
        }
        // Mark reports come after the syncs, so the clock keeps moving until one is in; the last
        // must have result_status 105.
        waitWithClock(() -> !server().ets().markReports().isEmpty());
        List<JsonObject> reports = server().ets().markReports();
        assertEquals("105", reports.get(reports.size() - 1).get("result_status").getAsString());
    }

    /**
     * Counts the logged calls whose path matches the given one exactly.
     */
    private static int calls(String path) {
        int count = 0;
        for (StubServer.Call call : server().calls()) {
            count += call.path.equals(path) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void initChoosesHostsAndChannel() {
        // The test build with the jzt channel sets the test hosts and the jzt client id and
        // secret, and keeps the build type in settings under sp_build_type.
        EtsManager.getInstance().init(app, SystemConstant.BUILD_TYPE_TEST, "jzt");
        assertEquals("http://test.api.learnhub.example", SystemConstant.apiHost);
        assertEquals("http://test.www.learnhub.example/log_collector", SystemConstant.logCollectorUrl);
        assertEquals("YOUR_JZT_CLIENT_ID", ChannelConfig.INSTANCE.getClientName());
        assertEquals("YOUR_JZT_CLIENT_SECRET", ChannelConfig.INSTANCE.getClientSecret());
        assertEquals(SystemConstant.BUILD_TYPE_TEST, SettingsStore.getInt("sp_build_type", -1));
        // a partner signs in with its identity, on the test host, signed with its secret
        server().ets().renewCard("20002", "e-3", "2099-08-31 23:59:59");
        // The renewed card for 20002 lets the partner's sign-in end with ok.
        assertEquals("ok", signIn("jzt", "{\"identity_v2\":\"jzt-identity-20002\"}"));
        assertEquals("test.api.learnhub.example", server().lastCall("/g/user/partner-login").host);

        // The HD build moves the API and the teacher login to their own hosts and swaps in another
        // jzt secret.
        EtsManager.getInstance().init(app, SystemConstant.BUILD_TYPE_HD, "jzt");
        assertEquals("https://hdapi.learnhub.example", SystemConstant.apiHost);
        assertEquals("https://hdteacher.learnhub.example/g/teacher/login-xdh", SystemConstant.loginXdhUrl);
        assertEquals("YOUR_JZT_ALT_CLIENT_SECRET", ChannelConfig.INSTANCE.getClientSecret());

        // an unknown type is online
        EtsManager.getInstance().init(app, 7, "xdh");
        // The xdh client returns with the online hosts, and settings hold the online type, not the
        // 7 passed. setUp's init sets online xdh again for the next test in any case.
        assertEquals("https://api.learnhub.example", SystemConstant.apiHost);
        assertEquals("https://collect.learnhub.example/log_collector", SystemConstant.logCollectorUrl);
        assertEquals("YOUR_XDH_CLIENT_ID", ChannelConfig.INSTANCE.getClientName());
        assertEquals(SystemConstant.BUILD_TYPE_ONLINE, SettingsStore.getInt("sp_build_type", -1));
    }
}
