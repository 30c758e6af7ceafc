/*
 * Models one timed span as begin and end timestamps in milliseconds plus a note, and converts it
 * to and from the record-store string, to display strings and to CSV. tick drives a start/stop
 * cycle whose state lives in begin, ende and running, and getDurationValue and getDuration measure
 * a running span up to the current time. The status images are static and shared by every
 * instance, loaded by the first constructor call, and the background image is built once on the
 * first getStaticImage call.
 */
package jalvirex;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A work time span, stored in the record store as "begin;ende:note".
 */
public class Duration{

    private static Image bgImage,onImage,offImage;  // shared images
    public static final int DURATIONWIDTH=53;
    public long begin=0;
    public long ende=0;
    private String note="";
    public boolean running=false;
    /**
     * Record id used for saving and deleting; both constructors leave it at 0 and the loader
     * assigns it after parsing.
     */
    public int id;


    public Duration(){
    if (onImage==null)createStatic();
    }

    /**
     * Splits at the first ';' and the first ':', so the note may itself contain either character;
     * "1000;5000:lunch" gives begin 1000, ende 5000 and note "lunch". A string without both
     * separators or with non-numeric times throws. A span with a begin but no end is treated as
     * still running.
     */
    public Duration(String initString){
    begin=Long.parseLong(initString.substring(0,initString.indexOf(";")));
    ende=Long.parseLong(initString.substring(initString.indexOf(";")+1,initString.indexOf(":")));
    note=initString.substring(initString.indexOf(":")+1);
    if ((ende==0)&&(begin!=0))running=true;
    if (onImage==null)createStatic();
    }

/**
 * Loads the shared status images.
 */
private static void createStatic(){
  try {
    onImage = Image.createImage("/jalvirex/on.png");
    offImage = Image.createImage("/jalvirex/off.png");
 }catch(IOException iox){iox.printStackTrace();}
}

public long getDurationValue(){
if (running) return System.currentTimeMillis()-begin;
else return ende-begin;
}

/**
 * Cycles through three states: an unset begin starts the timer, a running span stops at now, and a
 * stopped span restarts with a new begin and a cleared end, which drops the old interval.
 */
public void tick(){
   if (begin==0) {begin=System.currentTimeMillis();running=true;}
   else if (ende==0){ende=System.currentTimeMillis();running=false;}
	   else{ begin=System.currentTimeMillis();ende=0;running=true;}
}

public String getBegin(){
if (begin==0) return " --:--:--";
Date d=new Date(begin);
Calendar c=Calendar.getInstance();
c.setTime(d);
return dateString(c);
}

/**
 * Fields are not zero-padded and the year drops its first two characters, so nine minutes five
 * seconds prints as 9:5 rather than 09:05.
 */
private String dateString(Calendar c){
return ""+c.get(Calendar.DAY_OF_MONTH)+"."+(c.get(Calendar.MONTH)+1)+"."+String.valueOf(c.get(Calendar.YEAR)).substring(2)+" "+c.get(Calendar.HOUR_OF_DAY)+":"+c.get(Calendar.MINUTE)+":"+c.get(Calendar.SECOND);
}

public String getEnde(){
if (ende==0) return " --:--:--";
Date d=new Date(ende);
Calendar c=Calendar.getInstance();
c.setTime(d);
return dateString(c);
}

/**
 * The span in ms is read as a GMT time after the epoch, and day of month minus 1 gives whole days.
 * E.g. 90061000 ms gives "[1]1:1:1".
 */
public String getDuration(){
Date d;
// Both zero means the span never started; an end of zero with a begin set means it is running and
// is measured to now.
if (ende==0) if (begin==0)  return " --:--:--";
else d=new Date(System.currentTimeMillis()-begin);
else d=new Date(ende-begin);
Calendar c=Calendar.getInstance(TimeZone.getTimeZone("GMT"));
c.setTime(d);
return "["+(c.get(Calendar.DAY_OF_MONTH)-1)+"]"+
  c.get(Calendar.HOUR_OF_DAY)+":"+(c.get(Calendar.MINUTE))+":"+(c.get(Calendar.SECOND));
}

public String getNote(){
return note;
}
public void setNote(String theNote){
note=theNote;
}


/**
 * Inverse of the parsing constructor; the note goes last, so any ';' or ':' in it does not disturb
 * the parse.
 */
public String toString(){
return ""+begin+";"+ende+":"+note;
}

public String toCSVString(){
// Begin and end are written in the readable dateString form rather than as raw milliseconds, and
// the note column is added and quoted only when a note exists.
if (note.length()==0) return getBegin()+";"+getEnde();
else return getBegin()+";"+getEnde()+";\""+note+"\"";
}


public Image getCurrentImage(){
  if (running)return onImage;
  else return offImage;
}
/**
 * Creates the shared background image into which the duration is drawn.
 */
public static Image getStaticImage(int w,int h){
	  // Built only once: w and h matter on the first call, and later calls return the cached image
	  // whatever size they pass.
	  if (bgImage==null){
	   bgImage=Image.createImage(w,h);
	   Graphics g=bgImage.getGraphics();
	   g.setColor(255,255,255);
	   g.fillRect(0,0,w,h);
	   g.setColor(82,90,57);
	   // The frame is inset on the right and bottom to leave room for the black shadow lines drawn
	   // next.
	   g.drawRect(0,0,w-2,h-3);
	   g.setColor(0,0,0);
	   g.drawLine(w-1,1,w-1,h-2);
	   g.drawLine(2,h-2,w-1,h-2);
	  try{
	   // The icons hang from the right edge.
	   g.drawImage(Image.createImage("/jalvirex/sum.png"),w-2,2,Graphics.TOP|Graphics.RIGHT);
	   g.drawImage(Image.createImage("/jalvirex/duration.png"),w-2,h-28,Graphics.TOP|Graphics.RIGHT);
	  }catch(IOException iox){iox.printStackTrace();}
	 }
	 return bgImage;
}

}
