/*
 * Bridges a Unity game to the ArcVoice SDK for voice chat. It records a clip, uploads it and sends
 * the speech text plus the URL to Unity, or it downloads and plays a clip by URL, reporting each
 * step to the Unity object PlatformListener. setupArc must run first to build the clip directory
 * and cache ring and to register the SDK; setupArcVoiceAudioRecorder must run next to obtain the
 * recorder that the record and play calls use. ArcState (0 idle, 1 recording, 2 playing) and the
 * Over and SoundPlayIng flags are shared static state, set by the public calls and reset by the
 * SDK callbacks.
 */
package zenviro.com.arcvoice.tool;

import android.os.Environment;
import android.util.Log;

import com.iflytek.voice.tool.IflytekTool;
import com.brimemex.game.MainActivity;
import com.zenviro.arcvoice.ArcError;
import com.zenviro.arcvoice.ArcMessagingEventHandler;
import com.zenviro.arcvoice.ArcRegion;
import com.zenviro.arcvoice.ArcVoice;
import com.zenviro.arcvoice.ArcVoiceEventHandler;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class ArcVoiceTool {
	public final static String TAG = "ArcVoice==>";
	  
	  public static final String ARC_APP_ID = "YOUR_ARC_APP_ID";
	  public static final String ARC_APP_CREDENTIALS= "YOUR_ARC_APP_CREDENTIALS";
	  public static final ArcRegion ARC_REGION = ArcRegion.BEIJING;
	  private static String myUserId ="user1";
	  private static String audioFileDirectory ="";
	  /**
	   * Path of the clip being recorded, kept so stopRecordAudio can upload it; pcmAudioFilePath
	   * is its raw-audio twin, which goes to speech recognition.
	   */
	  private static String arcAudioFilePath ="";
	  private static String pcmAudioFilePath ="";
	  /**
	   * Set on upload success and read by GetSendChat.
	   */
	  private static String upLoadSuccessUrl=""; 
	  
	  
	  /**
	   * Gates the public calls: recording blocks playback, and a pending upload or download blocks
	   * a new start.
	   */
	  public static int ArcState =0 ;//0闲置 1录音 2播放
	  public static Boolean UpLoadFileOver = true;//上传文件
	  public static Boolean DownLoadFileOver = true;
	  public static Boolean SoundPlayIng = false;
	  
      /**
       * Holds the recording start time until stopRecordAudio turns it into elapsed milliseconds.
       */
      private static long soundTime = 0;
	  /**
	   * Ring of MaxCacheNum slots, each with a fixed file name; the head of the list is the next
	   * slot reused.
	   */
	  private static ArrayList<ArcSoundInfo> soundCacheList= new ArrayList<ArcSoundInfo>();
	  /**
	   * Slot being recorded or played; callbacks compare file names against it to ignore events
	   * for older clips.
	   */
	  private static ArcSoundInfo currentSoundInfo;
	  private static int MaxCacheNum =10;
	  
	  /**
	   * Null until setupArcVoiceAudioRecorder runs.
	   */
	  protected static ArcVoice.AudioRecorder audioRecorder;
	 
	  /**
	   * Moves the oldest slot to the end, so slots are reused in turn and a reused slot's file is
	   * overwritten; its URL is cleared, so it is not found as that message any more. The list must
	   * be filled first, or remove(0) throws.
	   */
	  private static ArcSoundInfo GetArcSoundInfo()
	  {
		  ArcSoundInfo info=soundCacheList.remove(0);
		  info.serverFileName="";
		  soundCacheList.add(info);
		  return info;
	  }
	  /**
	   * Linear search of the ring by server URL, expecting MaxCacheNum slots; null on a miss makes
	   * PlayAudio download instead.
	   */
	  private static ArcSoundInfo GetCacheSoundFile(String url)
	  {
		  ArcSoundInfo arcInfo=null;
		  for(int i=0;i<MaxCacheNum;i++)
		  {
			  arcInfo=soundCacheList.get(i);
			  if(arcInfo.serverFileName.equals(url))
			  {
				  Log.d(TAG,"找到本地缓存");
				  return arcInfo;
			  }
			  else
			  {
			      Log.d(TAG,"缓存URL==>"+arcInfo.serverFileName);
			  }
		  }
		  return null;
	  }

	  /**
	   * The slot whose file is localFile.
	   */
	  private static ArcSoundInfo GetSlotOfFile(String localFile)
	  {
		  for(ArcSoundInfo info : soundCacheList)
		  {
			  if(info.localFileName.equals(localFile))
			  {
				  return info;
			  }
		  }
		  return null;
	  }
	  
	  public static String GetSendChat()
	  {
        // The cast applies to soundTime before the division: 2500 ms gives 2 s, and 400 ms gives
        // 0, which is raised to 1.
        int time =(int)soundTime/1000;
        if(time<1)
        {
        	time=1; 
        }
		// Result shape: the recognized text followed by [[2|url]], where url is the uploaded
		// clip's address.
		return  IflytekTool.GetResultString()+"[["+time+"|"+upLoadSuccessUrl+"]]";
	  }
	  public static void setupArc(String uid)
	  {
		  Log.d(TAG,"setup==>"+",userId==>"+uid);
		  myUserId =uid;
		  Log.d(TAG,"==>创建声音文件目录");
		  // Clips live in a TestAudio folder under the app's external music directory; mkdir
		  // creates only that last level.
		  audioFileDirectory= MainActivity.getActivity().getExternalFilesDir(Environment.DIRECTORY_MUSIC).getAbsolutePath()+"/TestAudio";
	       	  
		  File dir = new File(audioFileDirectory);
	      if(!dir.exists())
	      {
	          dir.mkdir();
	      }
	      
	      // Must follow the directory assignment, since slot file names are built from it.
	      InitCacheSoundInfo();
		  // Call events are only logged.
		  ArcVoiceEventHandler  eventHandler=new ArcVoiceEventHandler()
		{

			@Override
			public void onCallConnected() {
				 Log.d(TAG, "onCallConnected");
				
			}

			@Override
			public void onCallDisconnected() {
				
				 Log.d(TAG, "onCallDisconnected");	
				
			}

			@Override
			public void onCallStatusUpdate(Map status) {
				 Log.d(TAG, "onCallStatusUpdate");	
			}

			@Override
			public void onError(ArcError error) {
				 Log.d(TAG, "onError");				
			}

			@Override
			public void onRegister() {
				 Log.d(TAG, "onRegister");
				
			}
			};
		ArcMessagingEventHandler messagingHandler = new ArcMessagingEventHandler() {
		    @Override
		    public void onAudioFileDownloadFailure(String fromUrl, String toFile, ArcError arcError, Exception e) {
		        Log.d(TAG, "onAudioMessageReceiveFailure fromUrl : " + fromUrl + " toFile: " + toFile + " with error: " +
		                arcError.name());
		        if(e != null) {
		            e.printStackTrace();
		        }     
		        // Clearing the slot URL keeps a partial file from being served later as a cache
		        // hit.
		        ArcState =0;
		        GetSlotOfFile(toFile).serverFileName="";        
		        DownLoadFileOver =true;	        
		    }

		    @Override
		    public void onAudioFileDownloadSuccess(String fromUrl, String toFile) {
		        Log.d(TAG, "onAudioFileDownloadSuccess fromUrl: " + fromUrl + " toFile: " + toFile);
		          Log.d(TAG,"==>下载录音成功:"+toFile);
		          // The URL is recorded only once the file exists, so cache hits always point at
		          // complete downloads. It plays only if it is still the clip that was asked for.
		          GetSlotOfFile(toFile).serverFileName=fromUrl;
		          if(ArcState==2&&currentSoundInfo.localFileName.equals(toFile))
		          {
		              downloadPlayAudioFile(toFile);
		          }
		          DownLoadFileOver =true;
		    }

		    @Override
		    public void onAudioFileUploadFailure(String localFilePath, ArcError arcError) {
		        Log.d(TAG, "onAudioFileUploadFailure fromFile: " + localFilePath + " with error: " + arcError.name());
	            Log.d(TAG,"==>上传录音失败:"+localFilePath);
		        //发送录音结束后的事件,附带本地文件路径
		        UnityPlayer.UnitySendMessage("PlatformListener", "ChatCallback", "chat_stop_record:result=1,url="+localFilePath);
		        // The slot gets no URL, so this clip is never found in the cache by URL.
		        currentSoundInfo.serverFileName="";
		         UpLoadFileOver =true;
		         ArcState =0;
		    }

		    @Override
		    public void onAudioFileUploadSuccess(String arcFileUrl, String arcFilePath) {
		        // Kept for GetSendChat; the slot also gets the URL, so the sender replays their
		        // own clip from cache without a download.
		        upLoadSuccessUrl =arcFileUrl;
		        Log.d(TAG,"==>上传录音成功:"+upLoadSuccessUrl);
		        currentSoundInfo.serverFileName=upLoadSuccessUrl;
		        //发送录音结束后的事件
		        UnityPlayer.UnitySendMessage("PlatformListener", "ChatCallback", "chat_stop_record:result=1");
		        // The text goes out here only if recognition has already finished.
		        if(IflytekTool.SpeechOver)
		        {
		            Log.d(TAG,"==>发送文本:"+"chat_text:text="+GetSendChat());
		            //发送文本
		            UnityPlayer.UnitySendMessage("PlatformListener", "ChatTextCallback",GetSendChat());
		         }
		         // ArcState stays 1 from stopRecordAudio until this point or the failure path,
		         // which blocks playback in between.
		         UpLoadFileOver =true;
		         ArcState =0;	
		        
		    }
		};
		ArcVoice.getInstance().register(MainActivity.getActivity(), ARC_APP_ID, ARC_APP_CREDENTIALS, ARC_REGION, myUserId, eventHandler, audioFileDirectory, messagingHandler);
		// 创建讯飞
		IflytekTool.setUpIflytek(); 
		Log.d(TAG,"setupSuccess");
	  }
	  
	  private static void InitCacheSoundInfo()
	  {
		  // A later setupArc starts the ring again, so no two slots share a file.
		  soundCacheList.clear();
		  for(int i=0;i<MaxCacheNum;i++)
		  {
			  ArcSoundInfo arcSoundInfo = new ArcSoundInfo();
	    	  arcSoundInfo.localFileName= audioFileDirectory + "/"+"cacheVoice"+i+".tmf";
			  soundCacheList.add( arcSoundInfo);
		  }
	  }
	  
	  public static void setupArcVoiceAudioRecorder() {
	        ArcVoice.AudioRecorderHandler recorderHandler = new ArcVoice.AudioRecorderHandler() {
	            @Override
	            public void onAudioPlaybackFailed(String file, ArcError arcError) {
	                Log.d(TAG, "onAudioPlaybackFailed playing: " + file + " with error: " + arcError.name());
	            	Log.d(TAG,"==>语音播放失败"+file);
	            	SoundPlayIng =false;
	            	
	            	//发送播放结束后的事件
	            	UnityPlayer.UnitySendMessage("PlatformListener", "ChatCallback", "chat_stop_audio:result=1");
	            	ArcState =0;
	            	
	            }

	            @Override
	            public void onAudioPlaybackFinished(String file, boolean didFinish) {
	                 Log.d(TAG, "audioPlaybackFinished: " + file + " didFinish: " + didFinish);
	                 Log.d(TAG,"==>语音播放完毕"+file);
	                 // A finish event for a clip replaced by a newer play is ignored, so it cannot
	                 // end the new playback's state.
	                 if( currentSoundInfo.localFileName.equals(file))
	                 {
	                   SoundPlayIng =false;
	                   //发送播放结束后的事件
	                   UnityPlayer.UnitySendMessage("PlatformListener", "ChatCallback", "chat_stop_audio:result=1");
	                   ArcState =0;	
	                 }
	            }

	            @Override
	            public void onAudioRecordingFailed(String file, ArcError arcError) {
	                Log.d(TAG, "onAudioRecordingFailed recording to: " + file + " with error: " + arcError.name());
	                Log.d(TAG,"==>启动录音失败"+file);
	                //发送录音失败
	                UnityPlayer.UnitySendMessage("PlatformListener", "ChatCallback", "chat_stop_record:result=1");
	                ArcState =0;
	            }

	            @Override
	            public void onAudioRecordingStartSuccess(String file) {
	                Log.d(TAG, "onAudioRecordingStartSuccess recording: " + file);
	                Log.d(TAG,"==>启动录音:"+file);
	                // If recording was already stopped or cancelled, the start is not reported.
	                if(ArcState==1)
	                {
	                	     UnityPlayer.UnitySendMessage("PlatformListener", "ChatCallback", "chat_start_record:result=1");
	                }
	            }
	        };
	        audioRecorder = ArcVoice.getInstance().getAudioRecorder(recorderHandler);
	  }
	  
	  public static void startRecordAudio(String targetPhoneNumber) {
	      // A new start while in state 1 with an upload pending is refused with chat_UpLoadIng.
	      if (ArcState ==1&&UpLoadFileOver==false) {
			   UnityPlayer.UnitySendMessage("PlatformListener", "ChatCallback", "chat_UpLoadIng");	
		  }
	      else
	      {
	    	  if (ArcState ==2&&SoundPlayIng==true)
	    	  {
	    		  // Playback is stopped before the recorder takes over.
	    		  audioRecorder.stopPlayingAudioRecording();
	    		  SoundPlayIng =false;
	    	  }
	    	  Log.d(TAG,"==>开始录音");
			  UnityPlayer.UnitySendMessage("PlatformListener", "ChatCallback", "chat_start_record:result=1");
			  ArcState =1;	  
			  soundTime =System.currentTimeMillis();
	          // Takes the oldest slot, so the new recording overwrites the least recently taken
	          // file and that slot's old URL is dropped.
	          currentSoundInfo = GetArcSoundInfo();	
	          arcAudioFilePath =currentSoundInfo.localFileName; 
	          // Example: a path ending in cacheVoice3.tmf pairs with the same path ending in
	          // cacheVoice3.pcm.
	          pcmAudioFilePath = arcAudioFilePath.replace(".tmf", ".pcm");
	          audioRecorder.startRecordingAudio(arcAudioFilePath,pcmAudioFilePath );
	      } 
	  }
	  
	  public static void stopRecordAudio(boolean cancel) {        
	      // Ignored unless recording.
	      if (ArcState ==1) {
	    	  soundTime =System.currentTimeMillis()-soundTime;
	          audioRecorder.stopRecordingAudio();
	          Log.d(TAG,"==>停止录音:"+soundTime+"毫秒");
	            // The PCM file goes to speech recognition and the clip goes to upload; ArcState
	            // stays 1 until an upload callback resets it.
	            if (!cancel) {
	            	   Log.d(TAG,"==>startifly:"+pcmAudioFilePath); 
	            	   IflytekTool.startSpeech( pcmAudioFilePath);
	            	   IflytekTool.stop();
	                   uploadAudioFile(arcAudioFilePath);
	            } 
	            else {
	            	 Log.d(TAG,"==>cancel send sound"); 
	            	 // A cancelled recording still used up its slot, which keeps an empty URL.
	            	 ArcState =0;	
	            	 //发送录音结束后的事件
	            	 UnityPlayer.UnitySendMessage("PlatformListener", "ChatCallback", "chat_stop_record:result=1");
	            }
	       }
	   }
	  public static void PlayAudio(String soundUrl)
	  {
		  // Playback is refused while recording or uploading, since ArcState stays 1 through the
		  // upload.
		  if (ArcState ==1) {
			   return;	   
	      }
		  if (ArcState ==2)
		  {
			  // A second play while a download is pending is refused with chat_DownLoadIng.
			  if(DownLoadFileOver==false)
			  {
				  UnityPlayer.UnitySendMessage("PlatformListener", "ChatCallback", "chat_DownLoadIng");	
				  return;
			  }
			  if(SoundPlayIng==true)
			  {
				  audioRecorder.stopPlayingAudioRecording();
			  }
		  }
		  ArcState =2;
		  SoundPlayIng =false;
		  Log.d(TAG,"==>播放音乐:"+soundUrl);
		  // On a hit the cached file plays at once; on a miss the oldest slot is downloaded into,
		  // and the success callback plays it if that slot is still current.
		  currentSoundInfo = GetCacheSoundFile(soundUrl);
		  if(currentSoundInfo==null)
		  {
			  currentSoundInfo = GetArcSoundInfo();
			  Log.d(TAG,"==>服务器下载音乐");
			  DownLoadFileOver=false;
			  ArcVoice.getInstance().downloadArcAudioFile(soundUrl, currentSoundInfo.localFileName);
		  }
		  else
		  {
			  Log.d(TAG,"==>直接播放缓存音乐:"+currentSoundInfo.localFileName);
			  downloadPlayAudioFile(currentSoundInfo.localFileName);	  
		  }
	   }
	  public static void StopAudio() {
	        // Resets the state even if nothing is playing.
	        ArcState =0;
	        SoundPlayIng =false;			
			Log.d(TAG,"==>停止播放音乐");
			audioRecorder.stopPlayingAudioRecording();
            UnityPlayer.UnitySendMessage("PlatformListener", "ChatCallback", "chat_stop_audio:result=1");			
	  }
	  public static void uploadAudioFile(String localFilePath)
	  {
		  Log.d(TAG,"==>上传录音:"+localFilePath);
		  // Set to false before the call, so a callback that sets it back to true comes after this
		  // line.
		  UpLoadFileOver =false;
		  ArcVoice.getInstance().uploadArcAudioFile(localFilePath);
	  }
	  	 	  
	  public static void downloadPlayAudioFile(String localFilePath)
	  {
		  SoundPlayIng =true;
		  // Stops any clip still playing before the new one starts.
		  audioRecorder.stopPlayingAudioRecording();
		  //发送播放事件
		  UnityPlayer.UnitySendMessage("PlatformListener", "ChatCallback", "chat_play_audio:result=1");
		  audioRecorder.startPlayingAudioRecording(localFilePath);
	  }
	  	   
	  
	  
}
