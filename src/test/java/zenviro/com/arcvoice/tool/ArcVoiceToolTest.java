/*
 * Tests the static ArcVoiceTool bridge and the ArcVoice audio recorder against VoiceServer and
 * OtherPlayer. Results are seen in two places: log lines under ArcVoiceTool.TAG through ShadowLog,
 * and messages sent to Unity through UnityPlayer.takeMessages, which heard collects. ArcVoiceTool
 * keeps its state in static fields, so setUp resets them and registers again before each test.
 * @After sets the server switches and system property back. Several tests record, upload, download
 * and play the same URLs in turn, so they depend on that order of calls.
 */
package zenviro.com.arcvoice.tool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brimemex.game.Await;
import com.unity3d.player.UnityHost;
import com.zenviro.arcvoice.ArcVoice;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mobi.normerio.lib.system.SdkHelpers;
import mobi.tikl.wire.control.protos.WireMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import standins.OtherPlayer;
import standins.VoiceServer;

@RunWith(RobolectricTestRunner.class)
public class ArcVoiceToolTest {
	private static final String START = "PlatformListener ChatCallback chat_start_record:result=1";
	private static final String STOP = "PlatformListener ChatCallback chat_stop_record:result=1";
	private static final String PLAY = "PlatformListener ChatCallback chat_play_audio:result=1";
	private static final String STOP_AUDIO = "PlatformListener ChatCallback chat_stop_audio:result=1";
	private final List<String> heard = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		// Static fields outlive a test, so they are set back here; otherwise a test could start as
		// busy uploading, downloading or playing.
		ArcVoiceTool.ArcState = 0;
		ArcVoiceTool.UpLoadFileOver = true;
		ArcVoiceTool.DownLoadFileOver = true;
		ArcVoiceTool.SoundPlayIng = false;
		UnityHost.launch();
		// Logs are cleared before setup, so logged only sees this test's lines. Messages from
		// setup are taken and dropped, so heard starts with the test's own.
		ShadowLog.clear();
		ArcVoiceTool.setupArc("player1");
		ArcVoiceTool.setupArcVoiceAudioRecorder();
		Await.until(() -> logged("onRegister"), 5000);
		UnityPlayer.takeMessages();
	}

	@After
	public void serverAsBefore() {
		// These undo the server switches and the address property some tests set, so the tests
		// after them see the default server.
		VoiceServer.confirm(true);
		VoiceServer.holdDownloads = null;
		System.clearProperty("arcvoice.beijing");
	}

	private static boolean logged(String start) {
		// True if any line under TAG since the last ShadowLog.clear begins with the prefix.
		return ShadowLog.getLogsForTag(ArcVoiceTool.TAG).stream().anyMatch(item -> item.msg.startsWith(start));
	}

	private boolean heard(String message) {
		// Adds what takeMessages gives to heard, so messages pile up across calls until a test
		// clears the list.
		heard.addAll(UnityPlayer.takeMessages());
		return heard.contains(message);
	}

	/**
	 * Records for about a second and sends it; gives its URL.
	 */
	private String sendRecording() {
		ArcVoiceTool.startRecordAudio("x");
		UnityHost.settle(1000);
		ArcVoiceTool.stopRecordAudio(false);
		Await.until(() -> {
			// Called with "" only to collect new messages while waiting for the text callback.
			heard("");
			return heard.stream().anyMatch(m -> m.contains("ChatTextCallback"));
		}, 5000);
		String text = heard.stream().filter(m -> m.contains("ChatTextCallback")).findFirst().get();
		// The message must end in [[digits|url]]. For "PlatformListener ChatTextCallback [[1|u]]"
		// group 2 is "u".
		Matcher m = Pattern.compile("\\[\\[(\\d+)\\|(.*)\\]\\]$").matcher(text);
		assertTrue(text, m.find());
		return m.group(2);
	}

	@Test
	public void setupRegistersAndAServerDownGivesAnError() throws Exception {
		assertTrue(logged("onRegister"));
		// With the address set to voice.example:5199, a second setupArc is expected to log onError
		// within 5 s.
		System.setProperty("arcvoice.beijing", "voice.example:5199");
		ShadowLog.clear();
		ArcVoiceTool.setupArc("player1");
		Await.until(() -> logged("onError"), 5000);
	}

	@Test
	public void aRecordingIsUploadedAndItsTextAndUrlSent() throws Exception {
		String url = sendRecording();

		assertEquals(START, heard.get(0));
		assertTrue(heard.contains(STOP));
		assertTrue(heard.get(heard.size() - 1).matches("PlatformListener ChatTextCallback \\[\\[\\d\\|" + url + "\\]\\]"));
		// What the service keeps is the .tmf recording: 38-byte frames, 50 a second.
		byte[] stored = VoiceServer.stored(url);
		// The stored file must be whole 38-byte frames. At 50 frames a second, 40 × 38 = 1520
		// bytes means at least 0.8 s of the roughly one-second recording.
		assertEquals(0, stored.length % 38);
		assertTrue(stored.length >= 40 * 38);
	}

	@Test
	public void cancelAndBusyRefusalsAnswerAsTheCodeSays() throws Exception {
		ArcVoiceTool.startRecordAudio("x");
		UnityHost.settle(300);
		// Stopping with true still sends the stop message.
		ArcVoiceTool.stopRecordAudio(true);
		assertTrue(heard(STOP));

		// With confirm off the upload is never confirmed, so the next start is refused with
		// chat_UpLoadIng.
		VoiceServer.confirm(false);
		ArcVoiceTool.startRecordAudio("x");
		UnityHost.settle(500);
		ArcVoiceTool.stopRecordAudio(false);
		ArcVoiceTool.startRecordAudio("x");
		assertTrue(heard("PlatformListener ChatCallback chat_UpLoadIng"));

		// ArcState is set back to 0 by hand before the playback half.
		ArcVoiceTool.ArcState = 0;
		ArcVoiceTool.PlayAudio("http://voice.example/store/missing");
		// The second call comes while the first download of the missing URL is still running, so
		// it must be answered chat_DownLoadIng.
		ArcVoiceTool.PlayAudio("http://voice.example/store/missing");
		assertTrue(heard("PlatformListener ChatCallback chat_DownLoadIng"));
		// The failed download is awaited so it has ended before teardown.
		Await.until(() -> ArcVoiceTool.DownLoadFileOver, 9000);
	}

	@Test
	public void ownRecordingPlaysFromTheCacheAndOthersAreDownloadedFirst() throws Exception {
		String own = sendRecording();
		heard.clear();
		ArcVoiceTool.PlayAudio(own);
		Await.until(() -> heard(STOP_AUDIO), 5000);
		assertEquals(PLAY, heard.get(0));

		heard.clear();
		// 38 × 50 = 1900 bytes, one second of frames.
		String other = VoiceServer.store(new byte[38 * 50]);
		ArcVoiceTool.PlayAudio(other);
		Await.until(() -> heard(STOP_AUDIO), 5000);
		assertTrue(heard.contains(PLAY));
		assertTrue(logged("onAudioFileDownloadSuccess fromUrl: " + other));

		ArcVoiceTool.PlayAudio("http://voice.example/store/missing");
		Await.until(() -> logged("onAudioMessageReceiveFailure fromUrl : http://voice.example/store/missing"), 9000);
		// A failed download must set DownLoadFileOver back to true.
		assertTrue(ArcVoiceTool.DownLoadFileOver);
		ArcVoiceTool.PlayAudio(other);
		ArcVoiceTool.StopAudio();
		assertTrue(heard(STOP_AUDIO));
	}

	@Test
	public void aDownloadStoppedForARecordingNeitherPlaysNorTagsTheRecordingsSlot() throws Exception {
		String other = VoiceServer.store(new byte[38 * 50]);
		CountDownLatch hold = new CountDownLatch(1);
		// The server holds downloads until the latch is counted down. This lets StopAudio and a
		// new recording happen while the download is in flight.
		VoiceServer.holdDownloads = hold;
		ArcVoiceTool.PlayAudio(other);
		ArcVoiceTool.StopAudio();
		ArcVoiceTool.startRecordAudio("x");
		hold.countDown();
		Await.until(() -> logged("onAudioFileDownloadSuccess fromUrl: " + other), 5000);
		// The download still finishes, but the earlier StopAudio means it must not be played.
		assertFalse(heard(PLAY));
		ArcVoiceTool.stopRecordAudio(true);

		ArcVoiceTool.PlayAudio(other);
		// The second play must take the cache path, with a file ending in /cacheVoice0.tmf.
		assertTrue(ShadowLog.getLogsForTag(ArcVoiceTool.TAG).stream()
				.anyMatch(item -> item.msg.startsWith("==>直接播放缓存音乐") && item.msg.endsWith("/cacheVoice0.tmf")));
	}

	@Test
	public void aCancelledRecordingInADownloadedMessagesSlotIsNotPlayedAsThatMessage() throws Exception {
		String other = VoiceServer.store(new byte[38 * 50]);
		ArcVoiceTool.PlayAudio(other);
		Await.until(() -> heard(STOP_AUDIO), 5000);
		// Ten cancelled recordings in a row, after which playing the same URL must download it
		// again rather than play what a recording left behind.
		for (int slot = 0; slot < 10; slot++) {
			ArcVoiceTool.startRecordAudio("x");
			UnityHost.settle(100);
			ArcVoiceTool.stopRecordAudio(true);
		}
		ShadowLog.clear();
		ArcVoiceTool.PlayAudio(other);
		// Logs were cleared just before, so this success line can only come from a new download.
		Await.until(() -> logged("onAudioFileDownloadSuccess fromUrl: " + other), 5000);
	}

	@Test
	public void aPlaybackWithoutAHandlerWhoseFileCannotBeOpenedFailsQuietly() throws Exception {
		List<Throwable> uncaught = new ArrayList<Throwable>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// Exceptions on background threads are collected here. The old handler is put back in
		// finally so later tests keep it.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
		try {
			ArcVoice.getInstance().getAudioRecorder(null).startPlayingAudioRecording("/nowhere/missing.tmf");
			UnityHost.settle(500);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		assertTrue(uncaught.isEmpty());
	}

	@Test
	public void aSecondRecordingStopsTheFirst() throws Exception {
		ArcVoice.AudioRecorder recorder = ArcVoice.getInstance().getAudioRecorder(null);
		File dir = Files.createTempDirectory("recordings").toFile();
		File first = new File(dir, "first.pcm");
		File second = new File(dir, "second.pcm");
		recorder.startRecordingAudio(new File(dir, "first.tmf").getPath(), first.getPath());
		UnityHost.settle(500);
		recorder.startRecordingAudio(new File(dir, "second.tmf").getPath(), second.getPath());
		// The first file's length is read 300 ms after the second start, then must not grow during
		// the next 1200 ms, while the second file gets data.
		UnityHost.settle(300);
		long firstLength = first.length();
		UnityHost.settle(1200);
		recorder.stopRecordingAudio();

		assertEquals(firstLength, first.length());
		assertTrue(second.length() > 0);
	}

	@Test
	public void anIncomingMessagesMediaIsDownloadedAndAGroupMessageAcknowledged() throws Exception {
		OtherPlayer player2 = new OtherPlayer("player2");
		String url = player2.sendVoice(7, 1, "player1");
		// Reads until the delivery receipt, so the message has reached player1 before the file is
		// looked for.
		while (player2.receive().getType() != WireMessage.Type.DELIVERY_RECEIPT) {
		}
		// The file is named from the URL's last path part plus .tmf, e.g. …/store/abc gives
		// abc.tmf.
		File saved = new File(SdkHelpers.mediaPath(url.substring(url.lastIndexOf('/') + 1) + ".tmf"));
		Await.until(saved::exists, 5000);
		// The file may exist before it is fully written, so the test also waits for all 50 frames,
		// 1900 bytes.
		Await.until(() -> saved.length() == 50 * 38, 2000);
		assertArrayEquals(VoiceServer.stored(url), Files.readAllBytes(saved.toPath()));

		player2.sendVoice(8, 1, "player1", "player3");
		WireMessage reply;
		// Replies are read until the read receipt for the group message with id 8.
		do {
			reply = player2.receive();
		} while (reply.getType() != WireMessage.Type.READ_RECEIPT);
		assertEquals(8, reply.getReadReceipt().getMsgId());
	}
}
