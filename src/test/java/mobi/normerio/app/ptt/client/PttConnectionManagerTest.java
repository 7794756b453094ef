/*
 * Tests PttConnectionManager against a registered ArcVoice client. An event handler turns each
 * callback into a string in events, and the tests poll that list and SessionManager with Await.
 * The first test runs a call in room1 with an OtherPlayer peer that echoes the client's audio
 * packets, then ends the call and checks the analytics report and the status the peer gets. The
 * second test switches VoiceServer to leave sessions unanswered, and @After switches it back. The
 * third test checks ProtoBufTransport framing over a loopback socket pair.
 */
package mobi.normerio.app.ptt.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.brimemex.game.Await;
import com.unity3d.player.UnityHost;
import com.zenviro.arcvoice.ArcError;
import com.zenviro.arcvoice.ArcRegion;
import com.zenviro.arcvoice.ArcVoice;
import com.zenviro.arcvoice.ArcVoiceEventHandler;
import com.zenviro.arcvoice.utils.CallAnalytics;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.DatagramPacket;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import mobi.normerio.lib.log.Logger;
import mobi.normerio.lib.net.transport.DecodingInputStream;
import mobi.normerio.lib.net.transport.EncodingOutputStream;
import mobi.normerio.lib.net.transport.PacketCipher;
import mobi.normerio.lib.net.transport.ProtoBufTransport;
import mobi.normerio.lib.session.SessionManager;
import mobi.tikl.wire.control.ControlMessages;
import mobi.tikl.wire.control.protos.WireMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standins.OtherPlayer;
import standins.VoiceServer;

@RunWith(RobolectricTestRunner.class)
public class PttConnectionManagerTest {
	/**
	 * Handler callbacks add to this list while Await polls it with contains, so a list that can be
	 * read while it is written is used.
	 */
	private final List<String> events = new CopyOnWriteArrayList<String>();

	@Before
	public void register() throws Exception {
		Activity activity = UnityHost.launch().get();
		ArcVoice.getInstance().register(activity, "app", "secret", ArcRegion.BEIJING, "caller1", new ArcVoiceEventHandler() {
			public void onRegister() {
				events.add("register");
			}

			public void onError(ArcError error) {
				events.add("error " + error);
			}

			public void onCallConnected() {
				events.add("connected");
			}

			public void onCallStatusUpdate(Map status) {
				events.add("status " + status.get("sessions"));
			}

			public void onCallDisconnected() {
				events.add("disconnected");
			}
		}, activity.getFilesDir().getPath(), null);
		// setUp returns only after the register event and a ready SessionManager, within 5 s;
		// otherwise no test would start from a registered client.
		Await.until(() -> events.contains("register") && SessionManager.INSTANCE.isReady(), 5000);
	}

	@After
	public void answerAgain() {
		// Each test that turns answering off relies on this reset, so a later test's call is
		// answered.
		VoiceServer.answerSessions(true);
	}

	@Test
	public void aCallSendsAndHearsAudioThroughTheRelayUntilItEnds() throws Exception {
		new PttConnectionManager().connect("room1");
		Await.until(() -> events.contains("connected") && SessionManager.INSTANCE.isSessionRunning(), 15000);
		OtherPlayer peer = new OtherPlayer("caller2");
		peer.joinCall("room1");

		int audio = 0;
		int probes = 0;
		// The sequence passes its 16-bit top and wraps to negative values.
		for (short seq = 32760; audio < 20; seq++) {
			DatagramPacket packet = peer.receivePacket();
			byte type = packet.getData()[5];
			audio += type == 0x42 ? 1 : 0;
			probes += type == 0x10 ? 1 : 0;
			if (type == 0x42) {
				// Every packet counted as audio must be a 10-byte header plus 76 bytes, 86 in all.
				assertEquals(10 + 76, packet.getLength());
				// Each packet the peer speaks goes twice: the call plays it once.
				byte[] frames = java.util.Arrays.copyOfRange(packet.getData(), 10, packet.getLength());
				peer.sendAudio(seq, frames);
				peer.sendAudio(seq, frames);
			}
		}
		assertTrue(probes > 0);
		// The status list can come in either order, so both strings are accepted.
		Await.until(() -> events.contains("status [caller1, caller2]") || events.contains("status [caller2, caller1]"), 5000);

		SessionManager.INSTANCE.endCurrentSession();

		Await.until(() -> events.contains("disconnected"), 5000);
		String report = CallAnalytics.INSTANCE.getLastReport();
		// The report must not contain "duplicates=0 ", which shows the doubled echoes above were
		// counted as duplicates.
		assertTrue(report, report.contains("encoding=opus") && !report.contains("duplicates=0 ") && report.contains("status=Normal"));
		// The service took the end of the call: the peer is told it is alone.
		ControlMessages.Status status;
		do {
			DatagramPacket packet = peer.receivePacket();
			// Only packets whose byte 5 is 0 are parsed with their body. Every other packet gets
			// an empty range, and the loop goes on until a status with one active session arrives.
			int length = packet.getData()[5] == 0 ? packet.getLength() - 10 : 0;
			status = ControlMessages.ControlMessage.parseFrom(new DecodingInputStream(PacketCipher.INSTANCE,
					new ByteArrayInputStream(packet.getData(), 10, length))).getStatus();
		} while (status.getActiveCount() != 1);
		peer.leaveCall();
	}

	@Test
	public void aServerThatNeverAnswersRedoesTheConnection() throws Exception {
		// With answering off, the client is expected to register again rather than connect, so
		// events is cleared to make a fresh "register" visible.
		VoiceServer.answerSessions(false);
		events.clear();

		new PttConnectionManager().connect("room2");

		Await.until(() -> events.contains("register"), 15000);
		assertTrue(!events.contains("connected"));
	}

	@Test
	public void anEmptyMessageOnTheLinkIsRefusedAndTheNextOneReadWhole() throws Exception {
		// Port 0 takes any free port and backlog 1 is enough for the single link. link is the
		// transport's side, and service is the accepted end that writes to it.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
				Socket link = new Socket(server.getInetAddress(), server.getLocalPort());
				Socket service = server.accept()) {
			ProtoBufTransport transport = new ProtoBufTransport(link, new Logger("test"), 0);
			transport.initStreams(true);
			EncodingOutputStream out = new EncodingOutputStream(service.getOutputStream());
			// A lone 0 before a full delimited message: the first receive must throw, and the
			// second must still get the whole REGISTERED message, so the refusal may not eat its
			// bytes.
			out.write(0);
			WireMessage.newBuilder().setType(WireMessage.Type.REGISTERED).build().writeDelimitedTo(out);
			out.flush();

			assertThrows(IOException.class, transport::receive);
			assertEquals(WireMessage.Type.REGISTERED, transport.receive().getType());
		}
	}
}
