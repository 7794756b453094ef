/*
 * Holds one cache slot: a local clip file and its server URL.
 */
package zenviro.com.arcvoice.tool;

public class ArcSoundInfo {
	  public String localFileName ="";
	  public String serverFileName ="";
	  public Boolean loaded =false;
}
