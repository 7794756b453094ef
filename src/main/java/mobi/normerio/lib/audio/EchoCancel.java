package mobi.normerio.lib.audio;

public class EchoCancel {

    /***
     * Opens the native echo cancellation object
     */
    public native int open(int samplingRate, int frameSize, int filterLength);

    /***
     * Passes incoming audio frames to the echo cancellation buffer
     */
    public native int setIncomingAudio(short[] farend);


    /***
     * Sets the mobile configuration
     * 
     * @param mobileConfig
     *            - 1 = earpiece, 4 = speakerphone
     */
    public native int setMobileConfig(short mobileConfig, short comfortNoise);


    /***
     * Calls the echo cancellation function
     */
    public native int echoCancelOutgoingAudio(short[] nearend, short[] nearendClean, short delay, int skew);


    /***
     * Closes echo cancellation object
     */
    public native void close();

    /**
     * true gives mobile config 4 (speakerphone), false gives 1 (earpiece); comfort noise is always
     * 0.
     */
    public void setSpeakerMode(boolean speakerMode) {
        if (speakerMode) {
            setMobileConfig((short)4,(short)0);
        } else {
            setMobileConfig((short)1,(short)0);
        }
    }
}
