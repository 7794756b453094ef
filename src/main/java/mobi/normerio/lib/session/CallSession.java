/*
 * Runs one voice call over a single shared UDP socket. run() sets up the transport, starts a
 * SessionKeepAlive, the codec and a ReceiveThread, then stays in recordLoop, which reads encoded
 * frames and sends each one either straight to a peer or through the server. The receive thread
 * loops in play() and sorts each datagram by packet type: audio goes to playback, server control
 * goes to status or peer-address handling, and direct link checks go to handleDirectPacket. Both
 * threads share the volatile running flag along with plain counters and peer flags. When stop() is
 * called or either loop fails, running is cleared, and run() then tears everything down and
 * reports the call statistics.
 */
package mobi.normerio.lib.session;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.PortUnreachableException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.util.Log;

import com.zenviro.arcvoice.utils.CallAnalytics;

import mobi.normerio.lib.audio.AudioCodec;
import mobi.normerio.lib.audio.AudioVolumeManager;
import mobi.normerio.lib.audio.SilenceGenerator;
import mobi.normerio.lib.net.transport.DecodingInputStream;
import mobi.normerio.lib.net.transport.PacketCipher;
import mobi.normerio.lib.system.SdkHelpers;
import mobi.normerio.lib.wire.data.DataPacketFactory;
import mobi.normerio.lib.wire.data.WirePacket;
import mobi.tikl.wire.control.ControlMessages.ControlMessage;
import mobi.tikl.wire.control.ControlMessages.LinkCheck;
import mobi.tikl.wire.control.ControlMessages.ListenerList;
import mobi.tikl.wire.control.ControlMessages.PeerAddress;
import mobi.tikl.wire.control.ControlMessages.Status;
import mobi.tikl.wire.control.messages.ControlInfo;

/**
 * A voice call session. The calling thread captures, encodes and sends voice
 * packets; a {@link SessionKeepAlive} runs alongside it and a separate
 * receiver thread receives, de-duplicates and decodes incoming packets.
 */
public final class CallSession implements Runnable {
	/**
	 * When true, recordLoop still reads frames from the codec but builds and sends no packets;
	 * run() clears it at the start of every call.
	 */
	public static volatile boolean sendPaused = false;
	/**
	 * Only sendDataPacket uses this packet, as the outgoing datagram; play() receives into its own
	 * local packet instead.
	 */
	private DatagramPacket receivePacket;
	// 1 = Opus, 0 = iLBC
	private int encodingMode = 1;
	private boolean debugEnabled;
	private boolean p2pEnabled;
	/**
	 * When set, incoming audio packets are not played.
	 */
	public static volatile boolean ignoreIncoming = false;
	private byte[] receiveBuffer;
	/**
	 * Cleared by stop() or by a failure in either loop; run() and the receive thread both poll it,
	 * so clearing it ends both threads.
	 */
	private volatile boolean running = true;
	final private int sessionId;
	final private int serverPort;
	final private String serverHost;
	private String peerHost;
	private int peerPort;
	private SessionKeepAlive sender;
	private int statusCount, duplicateCount, reconnectCount;
	/**
	 * Why did the receiver thread die? "NoException" means it was asked to
	 * stop.
	 */
	private String playerError;

	/**
	 * Why did the sender thread die? "NoException" means it was asked to stop.
	 */
	private String recorderError;
	/**
	 * Each slot holds the last sequence number seen for that value modulo 750; clearSeqHistory
	 * fills every slot with -1.
	 */
	private int[] seqHistory = new int[750];

	/**
	 * participantCount is active senders plus listeners from the latest status; peakActiveCount
	 * keeps the highest active count for the end-of-call report.
	 */
	private int participantCount = 1, activeCount = 1, peakActiveCount = 1;
	private String callStatus = "Normal", lagWarning = "No";
	private boolean useSilence = false;
	private SilenceGenerator silenceGenerator = new SilenceGenerator();
	private VoiceDetector voiceDetector = new VoiceDetector();
	AudioCodec encoder;
	private byte[] decodedBuffer = new byte[5000];
	/**
	 * Voice goes directly to the peer only while both flags are true; clearPeerFlags always resets
	 * the two together.
	 */
	private boolean peerCanSend = false;
	private boolean peerReachable = false;

	public CallSession(int sessionId, String serverHost, int serverPort,
			boolean debugEnabled, boolean p2pEnabled) {
		System.currentTimeMillis();
		receiveBuffer = new byte[65000];
		receivePacket = new DatagramPacket(receiveBuffer, receiveBuffer.length);
		this.sessionId = sessionId;
		this.serverHost = serverHost;
		this.serverPort = serverPort;
		packetFactory = new DataPacketFactory(sessionId);
		this.debugEnabled = debugEnabled;
		this.p2pEnabled = p2pEnabled;
	}

	/**
	 * A link check is accepted only while at most two senders are active and only from the host
	 * the server last announced. A type 1 check marks the peer reachable and repoints the
	 * transport at the port the packet actually came from. Its send status then decides whether
	 * voice may go direct.
	 */
	private void handleDirectPacket(InetAddress peerAddress, int peerPort,
			byte[] data, int length) {
		ByteArrayInputStream bais = new ByteArrayInputStream(data, 10, length);
		if (activeCount > 2) {
			Log.d("Voxline",
					"Skipping P2P Messages:" + activeCount);
			clearPeerFlags();
		} else if (peerHost == null
				|| !peerHost.equals(peerAddress.getHostAddress())) {
			Log.d("Voxline", "Skipping link check from unexpected host: "
					+ peerAddress.getHostAddress());
		} else {
			LinkCheck linkCheck;
			try {
				linkCheck = LinkCheck.parseFrom(bais);
				if (linkCheck.getType() == 1) {
					this.peerReachable = true;
					UdpTransport.INSTANCE.setPeer(peerAddress.getHostAddress(), peerPort);
					if (linkCheck.getSendStatus() == 1) {
						this.peerCanSend = true;
					} else {
						this.peerCanSend = false;
					}
					Log.d("Voxline", "Direct Peer Address: "
							+ peerAddress.getHostAddress() + ":" + peerPort
							+ " received:" + this.peerReachable + " send:"
							+ this.peerCanSend);

				}
			} catch (IOException e) {
				// malformed link-check packets are ignored
			}
		}

	}

	/**
	 * One DatagramPacket is reused for every send. It goes to the peer only when both peer flags
	 * are set, otherwise to the server, and the transport fills in the address and port.
	 */
	private void sendDataPacket(WirePacket packet) {
		try {
			receivePacket.setData(packet.getData(), 0, packet.getTotalSize());
			if (peerCanSend && peerReachable) {
				UdpTransport.INSTANCE.sendToPeer(receivePacket);
			} else {
				UdpTransport.INSTANCE.send(receivePacket);
			}
		} catch (IOException e) {
		}
	}

	/**
	 * With more than two active senders the direct path is dropped. A new host or port resets the
	 * peer flags, repoints the transport and sends three probes at once. Every announcement, new
	 * or repeated, then sends one more probe.
	 */
	private void handlePeerAddress(PeerAddress peerAddress) {
		if (activeCount > 2) {
			Log.d("Voxline",
					"Peer Address skipped currentActiveCount:" + activeCount);
			clearPeerFlags();
		} else {
			String host = peerAddress.getHost().replace("/", "");
			int port = peerAddress.getPort();
			try {
				Log.d("Voxline", "Handling peer address from server " + host
						+ ":" + port);
				if ((!host.equals(peerHost)) || port != peerPort) {
					clearPeerFlags();
					peerHost = host;
					peerPort = port;
					UdpTransport.INSTANCE.setPeer(host, port);
					sendPeerProbe();
					sendPeerProbe();
					sendPeerProbe();
				}
				if (!this.peerReachable) {
					Log.d("Voxline", "LinkCheck to: " + peerHost + ":"
							+ peerPort + " received:" + this.peerReachable
							+ " send:" + this.peerCanSend);
				}
				sendPeerProbe();

			} catch (UnknownHostException e) {
				Log.d("Voxline", "Unnownknown host exception" + e);
			}
		}
	}

	/**
	 * Counts status messages and tracks the active sender count. Example: activeCount is 2 and the
	 * status reports 3, so encodingMode becomes 0, the duplicate history is cleared, the peer
	 * flags are cleared and peakActiveCount becomes 3. A drop in the count also clears the
	 * history.
	 */
	private void handleStatus(Status status) {
		statusCount++;
		System.currentTimeMillis();
		int newActiveCount = status.getActiveCount();
		if (newActiveCount > activeCount) {
			if (newActiveCount > 2) {
				encodingMode = 0;
			}
			clearSeqHistory();
			notifyAudioStarted();

			AudioVolumeManager.getInstance().readStreamTypeB();
		} else if (newActiveCount < activeCount) {
			clearSeqHistory();
			AudioVolumeManager.getInstance().readStreamTypeC();
		}
		activeCount = newActiveCount;
		if (activeCount > 2) {
			clearPeerFlags();
		}
		if (activeCount > peakActiveCount) {
			peakActiveCount = activeCount;
		}
		List sessionList = status.getSessionList();
		ListenerList llList = status.getListeners();
		SessionManager.INSTANCE.dispatchSessionList(sessionList, new ControlInfo(llList));
		// recordLoop checks this total: with exactly 2 it sends silence as a filler frame,
		// otherwise it drops silent frames.
		participantCount = activeCount + llList.getCount();
	}

	/**
	 * The payload from offset 10 is passed through DecodingInputStream with PacketCipher before
	 * parsing. Only status and peer-address messages are acted on, and packets that cannot be
	 * parsed are dropped.
	 */
	private void handleControlPacket(byte[] data, int length) {
		DecodingInputStream dis = new DecodingInputStream(
				PacketCipher.INSTANCE, new ByteArrayInputStream(data, 10,
						length));
		ControlMessage packet;
		try {
			packet = ControlMessage.parseFrom(dis);
			if (packet.hasStatus()) {
				handleStatus(packet.getStatus());
			} else if (packet.hasPeerAddress()) {
				handlePeerAddress(packet.getPeerAddress());
			}
		} catch (IOException e) {
		}
	}

	private void recordLoop() {
		byte[] frameBuffer = new byte[5000];
		long startTime = System.currentTimeMillis();
		int length, frame = 0, sent = 0, quiet = 0;
		WirePacket.PacketType packetType;
		// The codec is chosen from what the codec supports on entry. handleStatus, the silence
		// path and incoming iLBC packets can later switch it to iLBC.
		if (encoder.isOpusSupported()) {
			encodingMode = 1;
		} else {
			encodingMode = 0;
		}
		try {
			while (running) {
				if (encodingMode == 0) {
					length = encoder.readIlbcFrame(frameBuffer);
					packetType = WirePacket.PacketType.DATA_AUDIO_ILBC;
					frame++;
					sent++;
				} else {
					length = encoder.readOpusFrame(frameBuffer);
					packetType = WirePacket.PacketType.DATA_AUDIO_OPUS;
					// An Opus read counts as two frames, so frame and sent advance by 2.
					frame += 2;
					sent += 2;
				}
				// voice detection is refreshed once every 75 frames
				if (frame % 75 == 0 || frame % 75 == 1) {
					// Also accepting remainder 1 lets the Opus step of 2 reach this check: frame
					// 76 gives 1, 150 gives 0 and 226 gives 1.
					useSilence = voiceDetector.isSilent();
				}
				// With Opus, sent goes from 44 to 46, so the keep-alive check fires at 46 rather
				// than 45.
				if (sent >= 45) {
					sender.sendIfFresh();
					sent = 0;
				}
				byte[] payload = frameBuffer;
				if (useSilence) {
					// In a two-person call, silence is replaced by a 38-byte iLBC filler frame and
					// sending switches to iLBC; otherwise the frame is skipped.
					if (participantCount == 2) {
						payload = silenceGenerator.getSilenceFrame();
						length = 38;
						packetType = WirePacket.PacketType.DATA_AUDIO_ILBC;
						encodingMode = 0;
					} else {
						length = 0;
					}
				}

				// quiet counts skipped frames in the same units as frame. lagWarning is set only
				// if quiet reaches exactly 500 within 11000 ms of the loop start while debugging
				// is on.
				if (length == 0) {
					if (encodingMode == 0) {
						quiet++;
					} else {
						quiet += 2;

					}
					if (quiet == 500
							&& (System.currentTimeMillis() - startTime) <= 11000L
							&& debugEnabled) {
						lagWarning = "Yes";
					}
					continue;
				}
				if (!sendPaused) {
					WirePacket packet = packetFactory.createPacket(packetType,
							payload, 0, (short) length);
					sendDataPacket(packet);

					sender.tick();

				}
			}
		} catch (Exception e) {

			// Any exception ends the whole call, because clearing running also stops the receive
			// thread and the loop in run().
			callStatus = "RecorderBusted";
			recorderError = e.getMessage();
			running = false;
		}

	}

	private void notifyAudioStarted() {

		AudioVolumeManager.getInstance().releaseLock();

	}

	/**
	 * Opens a new socket and forgets the peer; an empty peerHost never matches a link-check source
	 * address. It then sends three status messages through the keep-alive sender.
	 */
	private void resetConnection() throws SocketException {
		UdpTransport.INSTANCE.reopenSocket();
		clearPeerFlags();
		peerHost = "";
		sender.sendStatus(false);
		sender.sendStatus(false);
		sender.sendStatus(false);
	}

	/**
	 * Calls play() while running; because play() clears running when it fails, this loop normally
	 * runs play() only once.
	 */
	final class ReceiveThread extends Thread {
		@Override
		public void run() {
			android.os.Process
					.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
			while (running) {
				play();
			}
		}

	}

	private void play() {
		DatagramPacket receivePacket;
		receivePacket = new DatagramPacket(new byte[65000], 65000);
		int sleepCount = 0;
		int frame = 0;
		clearSeqHistory();
		// The network id is captured here so that a change noticed before the next receive
		// triggers resetConnection.
		int lastNetId = ConnectivityReceiver.networkId;
		try {
			while (running) {
				try {
					receivePacket.setLength(65000);
					if (lastNetId != ConnectivityReceiver.networkId) {
						reconnectCount++;
						clearPeerFlags();
						lastNetId = ConnectivityReceiver.networkId;
						resetConnection();

					}
					// reopenSocket sets a 100 ms timeout, so this call returns often enough to
					// recheck the network id and running.
					UdpTransport.INSTANCE.getSocket().receive(receivePacket);

				} catch (PortUnreachableException e) {

					Thread.sleep(50);
					sleepCount++;
					continue;

				} catch (SocketTimeoutException e) {
					// Consecutive timeouts of 100 ms each: from 150 (about 15 s) on, the session
					// manager is asked to end the session, and above 300 (about 30 s) the loop
					// stops.
					sleepCount++;

					if (sleepCount >= 150) {
						callStatus = "NoHB";
						SessionManager.INSTANCE.endCurrentSession();
					}
					if (sleepCount * 100 > 30000) {
						running = false;
					}

					continue;
				}

				// Any received datagram resets the timeout count.
				sleepCount = 0;
				if (frame % 100 == 0) {
					Log.d("Voxline",
							"Frame: " + frame + " Len: "
									+ receivePacket.getLength() + " bytes from "
									+ receivePacket.getAddress() + ":"
									+ receivePacket.getPort());
				}
				frame++;
				byte[] composite = receivePacket.getData();
				// The first 10 bytes are the packet header, so length is the payload size starting
				// at offset 10.
				int length = receivePacket.getLength() - 10;
				if (WirePacket.isAudioIlbc(composite)
						|| WirePacket.isAudioOpus(composite)) {
					playAudioPacket(composite, length);
				} else if (WirePacket.isControlSession(composite)) {
					handleControlPacket(composite, length);
				} else if (WirePacket.isP2pControl(composite)) {
					handleDirectPacket(receivePacket.getAddress(),
							receivePacket.getPort(), composite, length);
				}
			}
		} catch (Exception e) {
			callStatus = "PlayerBusted";
			playerError = e.getMessage();
			running = false;
		}
	}

	/*
	 * Drops duplicate audio packets and hands new frames to the codec for
	 * playback.
	 */
	public void playAudioPacket(byte[] composite, int length) {
		// The payload is copied into decodedBuffer before the suppression check, so it is copied
		// even when the packet is then discarded.
		short seqNbr = WirePacket.getSequence(composite);
		System.arraycopy(composite, 10, decodedBuffer, 0, length);
		if (useSilence || ignoreIncoming) {
			return;
		}
		// The 16-bit sequence wraps to negative values; read unsigned, it always gives a slot.
		int offset = (seqNbr & 0xFFFF) % 750;
		// Example: sequences 5 and 755 share slot 5, so after 755 arrives, a repeat of 5 is no
		// longer recognised and is played again.
		if (seqHistory[offset] == seqNbr) {
			duplicateCount++;
			return;
		}
		seqHistory[offset] = seqNbr;
		// An incoming iLBC frame also switches this side's own sending to iLBC.
		if (WirePacket.isAudioIlbc(composite)) {
			encodingMode = 0;
			encoder.playIlbcFrame(decodedBuffer, seqNbr);
		} else if (WirePacket.isAudioOpus(composite)) {
			encoder.playOpusFrame(decodedBuffer, length, seqNbr);
		}
	}

	/**
	 * -1 marks an empty slot.
	 */
	private void clearSeqHistory() {
		for (int i = 0; i < 750; i++) {
			seqHistory[i] = -1;
		}
	}

	private void clearPeerFlags() {
		peerCanSend = false;
		peerReachable = false;
	}

	/**
	 * The probe content depends on whether this side has already received a link check from the
	 * peer.
	 */
	private void sendPeerProbe() {
		DatagramPacket contactBytes;
		contactBytes = SdkHelpers.linkCheckProbe(this.peerReachable);
		try {
			UdpTransport.INSTANCE.sendToPeer(contactBytes);
		} catch (Exception e) {
			Log.d("Voxline", "Error sending peer message:" + e);
		}
	}

	private final DataPacketFactory packetFactory;

	public boolean isRunning() {
		return running;
	}

	/**
	 * Resets the per-call statistics, then sets the server before reopening the socket, since the
	 * socket is opened from those values. If either step fails, it restores the music volume and
	 * returns without starting any threads. The sender must exist before recordLoop runs, because
	 * that loop calls sendIfFresh and tick on it.
	 */
	@Override
	public void run() {

		playerError = "NoException";
		recorderError = "NoException";
		reconnectCount = 0;
		duplicateCount = 0;
		statusCount = 0;
		useSilence = false;
		callStatus = "Normal";
		lagWarning = "No";
		encoder = SdkHelpers.callCodec();
		sendPaused = false;
		System.currentTimeMillis();
		Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
		clearPeerFlags();
		try {
			UdpTransport.INSTANCE.setServer(serverHost, serverPort);

			UdpTransport.INSTANCE.reopenSocket();
		} catch (SocketException e) {
			AudioVolumeManager.getInstance().readMusicVolume();
			return;
		} catch (UnknownHostException e) {
			AudioVolumeManager.getInstance().readMusicVolume();
			return;
		}

		CallAnalytics.INSTANCE.onCallStarted();
		android.os.Process
				.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

		sender = new SessionKeepAlive(sessionId);
		sender.start();
		encoder.start();

		new ReceiveThread().start();

		while (running) {
			recordLoop();
		}

		// Records whether the direct path was in use when the call ended, before teardown.
		boolean useP2p = peerCanSend & peerReachable;
		try {
			// Waits 200 ms before stopping the codec and the keep-alive sender and closing the
			// socket.
			Thread.sleep(200);
		} catch (Exception e) {
			Log.d("Voxline", "Exception while sleeping..." + e);
		}
		encoder.stop();
		sender.stop();
		UdpTransport.INSTANCE.close();
		Log.d("Voxline", "Voxline Call Ended with Voice Encoding: "
				+ encodingMode + " : P2P:" + useP2p);
		CallAnalytics.INSTANCE.reportCallEnded(debugEnabled,
				participantCount, peakActiveCount, statusCount, callStatus,
				lagWarning, duplicateCount, encodingMode, useP2p,
				reconnectCount, playerError, recorderError, p2pEnabled);
		AudioVolumeManager.getInstance().readStreamTypeA();
	}

	/**
	 * Runs SpeakerModeTask on a one-off single-thread executor; shutdown lets that task finish and
	 * then ends the thread. The call is ignored once the session has stopped.
	 */
	public void setSpeakerMode(boolean spkrMode) {
		if (running) {
			SpeakerModeTask t = new SpeakerModeTask(this, spkrMode);
			ExecutorService speakerExecutor = Executors.newSingleThreadExecutor();
			speakerExecutor.execute(t);
			speakerExecutor.shutdown();
		}
	}

	/**
	 * Only clears running. The receive thread notices within one 100 ms socket timeout, and the
	 * recording loop notices on its next pass.
	 */
	void stop() {
		running = false;
	}
}
