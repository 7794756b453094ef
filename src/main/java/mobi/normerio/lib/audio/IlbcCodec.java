package mobi.normerio.lib.audio;

public class IlbcCodec
{

  private static volatile boolean enabled = false;

  static
  {
    loadNativeLibrary();
  }

  /**
   * enabled becomes true only if both the library load and open(20) succeed. Otherwise encode and
   * decode are skipped and the output arrays are left untouched.
   */
  private static void loadNativeLibrary()
  {
    try
    {
      enabled = false;
      System.loadLibrary("talkraytwo");
      open(20);
      enabled = true;
    }
    catch (Exception | UnsatisfiedLinkError e)
    {
      enabled = false;
    }
  }

  /***
   * Initializes the native iLBC codec.
   *
   * @param mode - frame mode, opened with 20
   */
  private static native int open(int mode);

  /***
   * Decodes iLBC codec data into raw audio.
   */
  private static native int decode(byte[] encoded_data, short[] decoded_audio, int num_frames);

  /***
   * Encodes raw audio into iLBC codec data.
   */
  private static native  int encode(short[] audio_sample, int audio_sample_length, byte[] encoded_data, int num_frames);

  /***
   * Decodes iLBC data into the passed audio array; does nothing if the native codec is not available.
   *
   * @param encodedData - encoded data array
   * @param pcmData - raw audio data array (decoded from encodedData)
   */
  public static void decodeFrame(byte[] encodedData, short[] pcmData,int audioStartOffset) {
    // The class lock keeps encode and decode from running at the same time in native code.
    synchronized (IlbcCodec.class) {
      if (enabled) {
        IlbcCodec.decode(encodedData,pcmData,audioStartOffset);
      }
    }
  }

  public static void encodeFrame(short[] pcmData,int pcmDataLength,byte[] ilbcData, int numFrames) {
    synchronized (IlbcCodec.class) {
      if (enabled) {
        IlbcCodec.encode(pcmData, pcmDataLength, ilbcData, numFrames);
      }
    }
  }

}
