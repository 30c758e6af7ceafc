/*
 * Holds the loaded Duration objects in order and keeps a running total of their lengths for the
 * summary. The cached field all covers every element except the last, which getAll adds live so a
 * running last span keeps counting; add and recalcAll maintain that cache. A missing index yields
 * a fresh blank Duration instead of an exception, and each entry can be rendered as a small list
 * tile.
 */
package jalvirex;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.NoSuchElementException;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DurationList{

private Vector v=new Vector();
private Image blankImage,docImage;
/**
 * Sum in milliseconds of every element except the last.
 */
private long all=0;

   public DurationList(){
     try{
       blankImage=Image.createImage("/jalvirex/blank.png");
       docImage=Image.createImage("/jalvirex/doc.png");
     }catch(IOException e){ }
   }

   /**
    * The current last element's length joins the total before the append, since it will no longer
    * be last; a last span of 60000 ms with all at 30000 gives 90000. On an empty list the total
    * resets to 0.
    */
   public void add(Duration d){
     try{
       Duration tmpD=(Duration) v.lastElement();
       all+=(tmpD.getDurationValue());
       }catch(NoSuchElementException ns){ all=0;}
       v.addElement(d);
    }

   public void delete(int index){
    v.removeElementAt(index);
    recalcAll();
 }

    // sums all durations except the last one, which getAll() adds live
    public void recalcAll(){
      all=0;
      // Stops one short of the end so the cache still excludes the last element; callers run this
      // after deletes and time edits.
      for (int i=0;i<v.size()-1;i++){
          Duration d=(Duration)v.elementAt(i);
          all+=d.getDurationValue();
      }
   }

   /**
    * An index out of range, including -1, returns a new blank Duration.
    */
   public Duration get(int i){
   try{
    return (Duration)v.elementAt(i);
   }catch (IndexOutOfBoundsException ib){return new Duration();}
   }

   public Duration getLast(){
   try{
    return (Duration)v.lastElement();
   }catch (NoSuchElementException ns){return new Duration();}
   }

   public Duration getFirst(){
   try{
    return (Duration)v.firstElement();
   }catch (NoSuchElementException ns){return new Duration();}
   }


   public Image getDurationListImage(Duration tmpD,int ind){
        // One pixel larger than the blank tile; the final createImage call returns an immutable
        // copy of the drawing.
        Image i=Image.createImage(blankImage.getWidth()+1,blankImage.getHeight()+1);
        Graphics g=i.getGraphics();
        g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL));
        g.drawImage(blankImage,2,0,Graphics.TOP|Graphics.LEFT);
        g.drawString("#"+(ind+1),15,8,Graphics.TOP|Graphics.LEFT);
        if (tmpD.getNote().length()!=0) g.drawImage(docImage,5,8,Graphics.TOP|Graphics.LEFT);
        g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL));
        g.drawString(tmpD.getBegin(),17,24,Graphics.TOP|Graphics.LEFT);
        g.drawString(tmpD.getEnde(),17,37,Graphics.TOP|Graphics.LEFT);
        g.drawString(tmpD.getDuration(),51,8,Graphics.TOP|Graphics.LEFT);
         return Image.createImage(i);
   }

   public int size(){
   // Returns the index of the last entry, not the count: three entries give 2 and an empty list
   // gives -1.
   return v.size()-1;
   }


   public String toCSVString(){
     String s="";
     for (int i=0;i<v.size();i++){
          Duration d=(Duration)v.elementAt(i);
          s+=d.toCSVString()+"\n";
      }
      return s;
  }

public String getAll(){
Duration tmpDuration;
  try{
  tmpDuration=(Duration) v.lastElement();
  }catch(NoSuchElementException ns){ return "--:--:--";}
   // Cached total plus the live last span, read as a GMT instant so day of month minus one counts
   // whole days, as in Duration.getDuration.
   Date d=new Date(all+tmpDuration.getDurationValue());
   Calendar c=Calendar.getInstance(TimeZone.getTimeZone("GMT"));
   c.setTime(d);
    return "["+(c.get(Calendar.DAY_OF_MONTH)-1)+"] "+
      (c.get(Calendar.HOUR_OF_DAY))+":"+(c.get(Calendar.MINUTE))+":"+(c.get(Calendar.SECOND));
}

}
