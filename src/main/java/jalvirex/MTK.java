/*
 * MIDlet entry point: startApp loads icons, shows a WaitDialog and starts a worker thread, and run
 * reads every stored record, parses each into a Duration tagged with its record id, fills dList,
 * then builds the three screens and shows the main one. The screens, dList and dbm are public
 * fields that the other classes reach through the MIDlet reference, and the static instance lets
 * quitApp end the application from anywhere.
 */
package jalvirex;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import whl.DBManager;
import whl.gui.WaitDialog;

public class MTK extends MIDlet implements Runnable{

     Thread runner;
     public static boolean registered=false;
     public static String syncUrl="http://203.0.113.25:8080/servlet/midpsync.SyncServlet";
     public static String defMail="";
     public static String dbName="tm9";
     static MTK instance;
     static Display display;
     public MainDisplay displayable;
     public ListDisplayable listDisplay;
     public SendmailDisplay sendmailDisplay;
     public WaitDialog wd;
     public InfoDialog infoDialog;
     public DBManager dbm=new DBManager(dbName);
     public DurationList dList=new DurationList();
     public Image infoImage,rightImage;


    public MTK() {
          instance = this;
     }

    public void startApp() {
       // The JAD attribute Sync-URL, when given, points the mail sending at another servlet.
       String url=getAppProperty("Sync-URL");
       if (url!=null) syncUrl=url;
       try{
            infoImage=Image.createImage("/jalvirex/yawn.png");
            rightImage=Image.createImage("/jalvirex/right.png");
            }catch(IOException iox){iox.printStackTrace();}
         display=Display.getDisplay(this);

         // The gauge of this dialog receives the load progress inside run.
         wd = new WaitDialog(Display.getDisplay(this), "please wait");
         wd.display();
       if (runner == null) {
		runner = new Thread(this);
		runner.start();
	  }
    }


    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    public static void quitApp() {
        // destroyApp does nothing here, so notifyDestroyed is what ends the MIDlet.
        MTK.instance.destroyApp(true);
        MTK.instance.notifyDestroyed();
        instance = null;
    }

    public void start() {
	if (runner == null) {
		runner = new Thread(this);
		runner.start();
	}
     }

     public void stop() {
	if (runner != null) {
		runner = null;
	}
     }

    // loads the stored durations once, then shows the main screen
    public void run(){
	Thread thisThread = Thread.currentThread();
        // The body runs once: stop() at its end sets runner to null, which fails this check.
        while (runner == thisThread){
	try{
             		Thread.sleep(500);
		} 
		catch (InterruptedException e) {}

        // read and getIdVector fill their vectors in step, so the i-th string belongs to the i-th
        // id.
        Vector v=dbm.read(wd.gauge,true);
        Vector vi=dbm.getIdVector();
        if (v.size()!=0)
        for (int i=0;i<v.size();i++){
                Duration d=new Duration((String)v.elementAt(i));
                d.id=((Integer)vi.elementAt(i)).intValue();
                dList.add(d);
                }

          // The screens come after dList is filled because ListDisplayable reads its first entry
          // in its constructor.
          displayable = new MainDisplay(this);
          listDisplay = new ListDisplayable(this);
          sendmailDisplay = new SendmailDisplay(this);
          Display.getDisplay(this).setCurrent(displayable);
         
	  stop();
       }
    }
}
