/*
 * Shows one stored Duration at a time, chosen by pointer, as a rendered tile, begin and end date
 * fields and a note field, with commands to step, delete and leave. recalc clamps pointer,
 * rebuilds the navigation commands and reloads the fields, so it must follow every pointer change.
 * Time edits are checked against the other timestamp, written into the Duration, saved under its
 * record id through dbm and followed by dList.recalcAll so the total stays right. The constructor
 * reads MTK.dList, so this form can only be built after the list is loaded.
 */
package jalvirex;

import java.util.Date;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

public class ListDisplayable extends Form implements CommandListener, ItemStateListener{
Command next=new Command("Next",Command.EXIT,1);
Command back=new Command("Back",Command.EXIT,1);
Command ok=new Command("OK",Command.ITEM,1);
Command del=new Command("Delete",Command.ITEM,2);
DateField dateStart=new DateField("Begin",DateField.DATE_TIME);
DateField dateEnde=new DateField("End",DateField.DATE_TIME);
TextField noteField;
ImageItem iItem;
Image theImage;
/**
 * Decides whether Back or Next is added first in recalc; it flips when the preferred command
 * cannot be added at the first or last entry.
 */
private boolean down=true;
private MTK midlet;
public Duration duration;
/**
 * Index into dList, held between 0 and dList.size() by recalc.
 */
public int pointer=0;


public ListDisplayable(MTK m){
super("TimeList");
setItemStateListener(this);
midlet=m;
duration=midlet.dList.getFirst();
theImage=midlet.dList.getDurationListImage(duration,pointer);
iItem=new ImageItem("",theImage,ImageItem.LAYOUT_LEFT,"");
noteField=new TextField("Note:",midlet.dList.get(pointer).getNote(),80,TextField.ANY);
  try{
    jbInit();
  }catch (Exception e){
    e.printStackTrace();
  }
 }

public void recalc(){
this.setTitle("Timelist ["+(midlet.dList.size()+1)+"]");
this.removeCommand(next);
this.removeCommand(back);
this.removeCommand(del);
// With an empty list size() is -1, so the second clamp leaves pointer at -1 and get returns a
// blank Duration.
if (pointer<0) pointer=0;
if (pointer>midlet.dList.size())pointer=midlet.dList.size();
duration=midlet.dList.get(pointer);
iItem.setImage(midlet.dList.getDurationListImage(duration,pointer));
if (down){
    if (pointer>0)this.addCommand(back);else down=!down;
    if (pointer<midlet.dList.size())this.addCommand(next);
}
else{
    if (pointer<midlet.dList.size())this.addCommand(next);else down=!down;
    if (pointer>0)this.addCommand(back);
}
// False only for the empty list, so Delete is offered only while an entry exists.
if (pointer>=0)this.addCommand(del);
noteField.setString(midlet.dList.get(pointer).getNote());
dateStart.setDate(new Date(midlet.dList.get(pointer).begin));
// A running span has no end yet, so the end field is cleared.
if (duration.running)dateEnde.setDate(null);
else dateEnde.setDate(new Date(midlet.dList.get(pointer).ende));
}

  private void jbInit() throws Exception{
   this.setCommandListener(this);
   this.append(iItem);
   this.append(dateStart);
   this.append(dateEnde);
   setCommandListener(this);
   // Back is not added here because the form opens at pointer 0.
   this.addCommand(next);
   this.addCommand(del);
   this.addCommand(ok);
   this.append(noteField);
   noteField.setString(midlet.dList.get(pointer).getNote());
}


public void commandAction(Command command,Displayable displayable){
  if (command==next){
    pointer++;
    recalc();
    }
   if (command==back){
      pointer--;
      recalc();
      }
    if (command==del){
      // Running spans cannot be removed; the error dialog returns to this form when dismissed.
      if (duration.running){
         midlet.infoDialog=new InfoDialog(midlet.display,"ERROR","You can'nt delete running times",midlet.infoImage);
         midlet.infoDialog.display(midlet.listDisplay);
         }
      else{
        // The entry is removed from both the list and the record store; the int overload of
        // dbm.delete leaves its id vector unchanged.
        midlet.dList.delete(pointer);
        midlet.dbm.delete(duration.id);
        // If the deleted entry was the last one, pointer now sits past the end and steps back;
        // three entries with pointer 2 leave size() at 1, so pointer becomes 1.
        if (pointer==midlet.dList.size()+1){this.removeCommand(next);pointer--;}
        // An emptied list sends the user back to the main screen.
        if (midlet.dList.size()==-1){pointer=0;Display.getDisplay(midlet).setCurrent(midlet.displayable);}
        duration=midlet.dList.get(pointer);
	recalc();
        }
      }
     if (command==ok){
       Display.getDisplay(midlet).setCurrent(midlet.displayable);
      }
   }

   public void itemStateChanged(Item item) {
        if (item == dateStart){
          // An unchanged time is not a real edit, so nothing is saved.
          if (dateStart.getDate().getTime()==duration.begin){}
          else if  (duration.running){
              // A running span is reset to its stored begin and blank end instead of being edited.
              dateEnde.setDate(null);
              dateStart.setDate(new Date(duration.begin));
            midlet.infoDialog=new InfoDialog(midlet.display,"ERROR","Time is Active, please stop first!",midlet.infoImage);
            midlet.infoDialog.display(midlet.listDisplay);}
          else {
            long l=dateStart.getDate().getTime();
            // A begin later than the end is rejected and the field shows the stored begin again.
            if (l>duration.ende) {
                dateStart.setDate(new Date(duration.begin));
                midlet.infoDialog=new InfoDialog(midlet.display,"ERROR","Start time bevore End time!",midlet.infoImage);
                midlet.infoDialog.display(midlet.listDisplay);
            }
            else{
             duration.begin=l;
              iItem.setImage(midlet.dList.getDurationListImage(duration,pointer));
              midlet.dbm.set(duration.id,duration.toString());
              midlet.dList.recalcAll();
             }
             }
        }
        else if (item == dateEnde){

          if  (dateEnde.getDate().getTime()==duration.ende) {}
          else if (duration.running){
            dateEnde.setDate(null);
            dateStart.setDate(new Date(duration.begin));
            midlet.infoDialog=new InfoDialog(midlet.display,"ERROR","Time is Active, please stop first!",midlet.infoImage);
            midlet.infoDialog.display(midlet.listDisplay);}
          else{
              long l=dateEnde.getDate().getTime();
             // An end before the begin is rejected; the field shows begin plus one second while
             // duration.ende keeps its old value.
             if (l<duration.begin){
                 dateEnde.setDate(new Date(duration.begin+1000));
                 midlet.infoDialog=new InfoDialog(midlet.display,"ERROR","End time bevore Start time!",midlet.infoImage);
                 midlet.infoDialog.display(midlet.listDisplay);
             }
             else{
             duration.ende=l;
             iItem.setImage(midlet.dList.getDurationListImage(duration,pointer));
             midlet.dbm.set(duration.id,duration.toString());
             midlet.dList.recalcAll();
             }
          }
        }
        else if (item == noteField) {
         // Note edits need no check and change no length, so the total is not recalculated.
         duration.setNote(noteField.getString());
         iItem.setImage(midlet.dList.getDurationListImage(duration,pointer));
	 midlet.dbm.set(duration.id,duration.toString());
	 }
}

}
