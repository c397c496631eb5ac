/*
 * Reads and writes the sample-tracking tables (transfers, history, last_history, object_assembly,
 * link, center_description) through one shared DBConnection, by building SQL text and unpacking
 * the Vector-of-Vector rows it returns into lists, maps and report strings. Shipping and reception
 * go through createTransfer and receiveTransfer, which turn auto-commit off and end with
 * commit(true) or commit(false). generateBarcode proposes the next free transfer id by combining
 * getAcronym, findTransferIdsLike and a per-definition format. The two notify methods look up the
 * centers' email addresses and then either prompt and send through MailSender or open the desktop
 * mail client. Many methods take objectSelection, a raw SQL condition pasted after WHERE, so its
 * column prefixes must fit each method's FROM clause.
 */
package solmerio.db.action;

import solmerio.browser.Common.CenterPrefs;
import solmerio.browser.Common.GlobalSettings;
import solmerio.browser.Common.MailSender;
import solmerio.db.connect.DBConnection;
import solmerio.swing.SampleRecord;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

public class TransferRepository {
  /**
   * Set once in the constructor and used by every method, so the auto-commit state changed by
   * createTransfer and receiveTransfer also applies to any later call on the same connection.
   */
  private DBConnection connection;
  //Constantes indiquant la categorie d'erreur en cas d'impossibilité d'expédition
  public final int FIRST_KIND=1; 
  public final int SECOND_KIND=2;
  
  public TransferRepository(){
    connection=DBConnection.getConnection();
  }

  /** doubles the single quotes of a value placed inside a quoted SQL literal */
  private static String escapeQuotes(String value){
    // For example "O'Neil" becomes "O''Neil". null comes back as null, and string concatenation
    // then writes it into the SQL as the four letters null.
    return (value==null)?null:value.replace("'","''");
  }
  
  /**
   * Returns -1 when the history table gives no maximum (null, empty or the DBConnection.EMPTY
   * marker). Otherwise it parses the text, so a non-numeric value throws NumberFormatException.
   */
  public int getMaxHistoryId(){
    String query="select max(history_id) from history";
    String id= connection.queryOneWord(query);
    int result=-1;
    if(id==null||id.isEmpty()||id.equals(DBConnection.EMPTY)==true){
      result=-1;
    } 
    else {
      result=(new Integer(id)).intValue();
    }
    return result;
  }
  /**
   * The row_number ranking keeps only the last_history row with the highest history_id. The list
   * is returned as [historyId, currentAction, sequence], which is not the column order of the
   * query. It is null when the query fails or does not give exactly one row, for example on an
   * empty table.
   */
  public ArrayList<String> getLastActions(){
    String query="select current_action,history_id,sequence from (select current_action,history_id,sequence,"
    		+ "row_number()  over (order by history_id  desc) as rank from last_history) where rank<2";
    Vector infos=connection.query(query);
    ArrayList<String> result=null;
    if(infos!=null&&infos.size()==1){//Il faut qu'il n'y ait pas d'erreur et qu'une ligne !!
      result=new ArrayList<String>();
      Vector line=(Vector)infos.elementAt(0);
      String currentAction=(String)line.elementAt(0);
      String historyId=(String)line.elementAt(1);
      String sequence=(String)line.elementAt(2);
      result.add(historyId);
      result.add(currentAction);
      result.add(sequence);
    }
    return result;
  }
  
  /**
   * Lists transfers addressed to currentCenter that have no ARRIVED_AT, newest first, as
   * SampleRecord objects. Columns go into these setters: id to barcode, RECEIVER to center,
   * CARRIER to receivedOn, SENDER to sentOn, and the issue time to kind. The list is empty when
   * the query fails or matches nothing.
   */
  public ArrayList getPendingTransfers(String currentCenter) {
    String query = new String("SELECT TRANSFER_ID,SENDER,CARRIER,RECEIVER,ISSUED_AT,DESCRIPTION "
        +"from TRANSFERS where ARRIVED_AT is null and RECEIVER='"+currentCenter+"'  order by ISSUED_AT desc");
    Vector infos = connection.query(query);
    ArrayList result = new ArrayList();
    
    if ((infos!= null) && (infos.size() > 0)) {
      for (int i = 0; i < infos.size(); i++) {
        Vector vc = (Vector)infos.elementAt(i);
        
        String id=(String)vc.elementAt(0);
        String sender=(String)vc.elementAt(1);
        String carrier=(String)vc.elementAt(2);
        String receiver=(String)vc.elementAt(3);
        String issueTime=(String)vc.elementAt(4);
        String comment=(String)vc.elementAt(5);
      
        SampleRecord sr=new SampleRecord();
        
        sr.setBarcode(id);
        sr.setCenter(receiver);
        sr.setReceivedOn(carrier);
        sr.setSentOn(sender);
       
       // The character at index 10 is the space between date and time in the "YYYY-MM-DD
       // HH24:MI:SS" form, and it becomes 'T', giving "YYYY-MM-DDTHH24:MI:SS". The text "null",
       // which stands for a missing value here, is left as it is.
       StringBuffer bf=new StringBuffer(issueTime);
       if(issueTime.equals("null")==false){
    	   bf.setCharAt(10, 'T');
       }
       
        sr.setKind(bf.toString());
        sr.setStatus("");
        // A missing description comes back as the text "null" and is shown as an empty comment.
        if(comment!=null&&comment.equals("null")==false){
          sr.setComment(comment);
        } else {
          sr.setComment("");
        }
        result.add(sr);
      } //fin for
      
      
    } 
    return result;
  }
  
   /**
    * Returns null unless all of these hold: currentCenter and tbDefId are neither empty nor "**",
    * the TRANSFERBARCODE_DEFINITION table exists, brother_version.barcodetransferproposal is set
    * and not DISABLE, the center has an acronym, and the definition row exists exactly once with
    * both columns set. The format contains the placeholders ACRONYM and NBDIGITS. The result is
    * that format with the acronym filled in and NBDIGITS replaced by the next zero-padded number
    * after the highest one already used.
    */
   public String generateBarcode(String currentCenter,String tbDefId,ArrayList<String> newIds){
     String result=null;
    if(currentCenter!=null&&currentCenter.equals("")==false
          &&currentCenter.equals("**")==false){
      if(tbDefId!=null&&tbDefId.equals("")==false&&tbDefId.equals("**")==false){
        //On regarde d'abord si la petite table existe
        String query="select table_name from user_tables where table_name='TRANSFERBARCODE_DEFINITION'";
        String infos=connection.queryOneWord(query);
        if( infos==null||infos.isEmpty()||infos.equals(DBConnection.EMPTY)==true){
          result=null;
        } else {
          query="select barcodetransferproposal from brother_version";
          infos=connection.queryOneWord(query);
          if( infos==null||infos.isEmpty()||infos.equals(DBConnection.EMPTY)==true){
            result=null;
          }
          else if(infos.equals("DISABLE")==true){
            result=null;
          } else {
            String localAcronym=getAcronym(currentCenter);            
            if(localAcronym==null){
              System.out.println("ACRONYM is empty for the center "+currentCenter+": no barcode is proposed");
              return null;
            }
            String querySt=new String("SELECT TRANSFERBARCODE_FORMAT,NBDIGITS_IN_TRANSFERBARCODE from TRANSFERBARCODE_DEFINITION"
                +" where tbdef_id="+tbDefId);
            
            Vector theInfos=connection.query(querySt);
            if(theInfos==null){
              result=null;
            } else {
              if (theInfos.size()==1) {
                
                Vector vc = (Vector)theInfos.elementAt(0);
                
                String format=(String)vc.elementAt(0);
                String nbDigits=(String)vc.elementAt(1);
               if (format!=null&&nbDigits!=null){
                 //on remplace la string ACRONYM
                 String newformat=format.replaceFirst("ACRONYM",localAcronym);//Atention à l'échapement
                 String copyOfNewFormat=new String(newformat);
                 String prefixToBeRemoved=newformat.replaceFirst("NBDIGITS","");
                 // Each literal '_' is escaped as "\_" so that LIKE, with escape '\' in
                 // findTransferIdsLike, matches it exactly instead of as a one-character wildcard.
                 String newformatForSearch=newformat.replaceAll("_","\\\\_");
                 int intNbDigits=new Integer(nbDigits).intValue();
                 // With the trace above, 7 prefix characters plus 4 digits make 11. Any total over
                 // 20 gives no proposal.
                 if((prefixToBeRemoved.length()+intNbDigits)>20){
                   result=null;
                 }  else {
                   // For 4 digits this builds "____" (four bare LIKE wildcards, one per digit) and
                   // the regex "(\d\d\d\d)". The search text then becomes "ABC\_TR\_____", which
                   // matches ABC_TR_ followed by any four characters.
                   String toBeRemovedRegExp="";
                   String regExpToBeMatched="(";
                   for(int j=0;j<intNbDigits;j++){
                     toBeRemovedRegExp+="_";
                     regExpToBeMatched+="\\d";
                   }
                   regExpToBeMatched+=")";
                   
                  newformatForSearch=newformatForSearch.replaceFirst("NBDIGITS",toBeRemovedRegExp);
                   //On recherche la liste des barcodes déjà existant
                   ArrayList<String> existingBarcodes=findTransferIdsLike(newformatForSearch);
                   // Ids passed in by the caller count as already taken, even though they are not
                   // yet in the transfers table.
                   if(newIds!=null){
                     existingBarcodes.addAll(newIds);
                   }
                   if(existingBarcodes==null||existingBarcodes.size()==0){
                     // No existing id uses this format, so numbering starts at 1, padded to
                     // nbDigits: "0001" gives "ABC_TR_0001".
                     String trueNb=String.format("%0"+nbDigits+"d",1);
                     newformat=copyOfNewFormat.replaceFirst("NBDIGITS",trueNb);
                     //On en suppose qu'il n'y a pas de problème car autrement c'est que l'administrateur a défini un format démentiel
                     result=newformat;
                   } else {
                     ArrayList<String> selectivelyExistingBarcodes=new ArrayList<String>();
                     for(int j=0;j<existingBarcodes.size();j++){
                       // The prefix is removed with a regex replaceFirst. Only remainders made of
                       // exactly nbDigits digits are kept: "ABC_TR_0012" leaves "0012" and is
                       // kept, while "ABC_TR_00A2" is dropped. Ids from newIds with a different
                       // prefix keep their full text and so never match.
                       String number=((String)existingBarcodes.get(j)).replaceFirst(prefixToBeRemoved,"");
                       boolean matched=Pattern.matches(regExpToBeMatched,number);
                       if(matched){
                         selectivelyExistingBarcodes.add(number);
                       }
                     }
                     if(selectivelyExistingBarcodes==null||selectivelyExistingBarcodes.size()==0){
                       String trueNb=String.format("%0"+nbDigits+"d",1);
                       
                       newformat=copyOfNewFormat.replaceFirst("NBDIGITS",trueNb);
                       result=newformat;
                       
                     } else {
                       // Every kept string has the same number of digits, so sorting them as text
                       // also sorts them as numbers, and the last one is the maximum. For "0012",
                       // maxInt becomes 13 and the proposal is "ABC_TR_0013". After 9999 the
                       // padded format prints five digits ("10000"), because %04d only sets a
                       // minimum width.
                       Collections.sort(selectivelyExistingBarcodes);
                       //On prend le dernier
                       String maxString=(String)selectivelyExistingBarcodes.get(selectivelyExistingBarcodes.size()-1);
                       Integer max=new Integer(maxString);
                       int maxInt=max.intValue();
                       maxInt+=1;
                       String trueNb=String.format("%0"+nbDigits+"d",maxInt);
                       newformat=copyOfNewFormat.replaceFirst("NBDIGITS",trueNb);
                       //On en suppose qu'il n'y a pas de problème car autrement c'est que l'administrateur a défini un format démentiel
                       result=newformat;
                     }
                   }
                 }
               } else {
                 result=null;
               }
              }//fin if
            }//fin else
          }//fin else
        }//fin else
      }
    }
    return result;
  } 
    
  /**
   * likeId is used as a LIKE pattern with '\' as the escape character, so callers escape literal
   * underscores and percent signs themselves. The result holds the matching transfer_id values and
   * is empty, never null, when the query fails or nothing matches.
   */
  public ArrayList findTransferIdsLike(String likeId){
    String querySt=new String("SELECT transfer_id FROM transfers where transfer_id"
        +" like '"+likeId+"'  escape '\\'");

    Vector theInfos=connection.query(querySt);
    ArrayList result=new ArrayList();
    if (theInfos!= null) {
      if (theInfos.size() > 0) {
        for(int i = 0;i<theInfos.size();i++){
          Vector vc = (Vector)theInfos.elementAt(i);
          result.add((String)vc.elementAt(0));
        }
      } 
    }
    
    return result;
  }
  
  /**
   * Returns the center's acronym, or null when center_description gives null, an empty string or
   * the DBConnection.EMPTY marker.
   */
  private String getAcronym(String currentCenter){
    String result=null;
     String query=new String("select acronym from center_description where center='"+currentCenter+"'");
     String acronym=connection.queryOneWord(query);
    if (acronym==null||acronym.isEmpty()||acronym.equals(DBConnection.EMPTY)==true){
     result=null;
    } else {
      result=acronym;
    }
    return result;
    
  }

  /**
   * Returns false only when ARRIVED_AT holds a real value. Any null, empty or EMPTY result from
   * the lookup counts as not arrived.
   */
  public boolean isNotArrived(String transferId){
    String query=new String("SELECT ARRIVED_AT from TRANSFERS where TRANSFER_ID='"+escapeQuotes(transferId)+"'");
    String arrivedAt=connection.queryOneWord(query);
    if (arrivedAt!=null&&arrivedAt.isEmpty()==false&&arrivedAt.equals(DBConnection.EMPTY)==false){
      return false;
    }
    return true;//Si on est ici c'est que ARRIVED_AT existe mais est null
  }
  
  /**
   * objectSelection must refer to object_assembly through the alias OA. The ids come back ordered
   * by object, type, version and then id, and the list is empty when the query fails.
   */
  public ArrayList getAssemblyIds(String objectSelection){
    ArrayList result=new ArrayList();
    String newquery=new String("SELECT OA.object_id FROM "+"object_assembly OA WHERE "+objectSelection
        +" order by OA.object,OA.type,OA.version,OA.object_id");
    Vector objects=connection.query(newquery);
    if(objects!=null&&objects.size()>0){
      for(int i=0;i<objects.size();i++){
        Vector info0=(Vector)objects.elementAt(i);
        String id0=(String)info0.elementAt(0);
        result.add(id0);  
      }
    }    
    return result;
  }
  
  /**
   * First checks that the object has an object_assembly row, then reads the position of its newest
   * history row, ranked by sequence descending. That position is compared with "shipping" ignoring
   * case.
   */
  public int getShippingStatus(String objectId){
    
    String query="select distinct object_id from object_assembly "
      +"where object_id='"+objectId+"'";    
    if(connection.queryOneWord(query).equals(DBConnection.EMPTY)){
      return FIRST_KIND;
    }
    
    query="select position from (select position, row_number() over (order by sequence desc) as rank from "
        +"history where object_id='"+objectId+"')"+" where rank<2";
    if(connection.queryOneWord(query).equalsIgnoreCase("shipping")){
      return SECOND_KIND;
    }
    return 0;
  }
  
  /**
   * Rewrites "OA.object_id" to "object_id" so that a selection written for the object_assembly
   * alias can run on last_history. Returns the raw rows of [position, object_id], or whatever
   * DBConnection.query returns on failure.
   */
  public Vector queryLastHistory(String objectSelection) {   String query = (new StringBuilder("select position, object_id from last_history where ")).append(objectSelection.replaceAll("OA.object_id", "object_id")).toString();  return connection.query(query);}
  
  /**
   * object_assembly has no alias here, so objectSelection must name its columns without the OA
   * prefix. Rows are not ordered.
   */
  public ArrayList<String> getAssemblyObjectIds(String objectSelection){
    ArrayList<String> result=new ArrayList<String>();
    String newquery=new String("select object_id from object_assembly where "+objectSelection);
    Vector objects=connection.query(newquery);
    if(objects!=null&&objects.size()>0){
      for(int i=0;i<objects.size();i++){
        Vector info0=(Vector)objects.elementAt(i);
        String id0=(String)info0.elementAt(0);
        result.add(id0);  
      }
    }    
    return result;
  }
  
  /**
   * With fromOrTo 0, returns the object_id_a values of links whose object_id_b is objectId. Any
   * other value returns the object_id_b values of links whose object_id_a is objectId.
   */
  public ArrayList<String> getLinkedObjects(String objectId,int fromOrTo){
    String query=null;
    if(fromOrTo==0){//from
      query="SELECT object_id_a from link where object_id_b='"+objectId+"'";
    } else {
      query="SELECT object_id_b from link where object_id_a='"+objectId+"'";
    }
    Vector objects=connection.query(query);
    ArrayList<String> result=new ArrayList<String>();
    if(objects!=null&&objects.size()>0){
      for(int i=0;i<objects.size();i++){
        Vector line=(Vector)objects.elementAt(i);
        result.add((String)line.elementAt(0));
      }
    }
    return result;
  }
  /** returns true if the link table is empty (zero row)*/
  public boolean isLinkTableEmpty(){
    String query=new String("select count(*) from link");
    Vector results=connection.query(query);
    // A failed count query is reported as not empty, so callers will not treat an unreadable table
    // as empty.
    if(results==null||results.size()!=1){//Au moins une ligne doit revenir!!
      return false;
    } 
    String count=(String)((Vector)results.elementAt(0)).elementAt(0);
    if(count.equals("0")==true){
      return true;
    }else {
      return false;
    }
  }
  
/**
 * Records a shipment as one unit: a transfers row (transferId, sender center0, carrier center1,
 * receiver origin0, date, comment) and one 'shipping' history row per id, placed at center1. Every
 * statement goes through stored_functions.update_or_insert, and a return of 0 means success. Once
 * one statement fails, the && skips the rest and the work is committed with false. date must be in
 * the form YYYY-MM-DD HH24:MI:SS. Returns true after commit(true). Any exception causes
 * commit(false) and is thrown again as a new Exception that keeps only the message.
 */
public boolean createTransfer(String transferId,String center0,String center1,String origin0,String date,
	                        String comment,ArrayList<String> ids) throws Exception {
    //NO ASSEMBLY ENTRIES
    //HISTORY ENTRIES: SHIPPING
    
    boolean isExecutingUnit=true;
    try{
      connection.setAutoCommit(false);
      
    String[] queries=new String[1];
    queries[0]="insert into transfers (transfer_id,sender,carrier,receiver,issued_at,description) "
                        + "values ('"+escapeQuotes(transferId)+"','"+escapeQuotes(center0)+"','"+escapeQuotes(center1)+"','"+escapeQuotes(origin0)+"', to_date('"+escapeQuotes(date)+"','YYYY-MM-DD HH24:MI:SS'),'"+escapeQuotes(comment)+"' )";
    isExecutingUnit=(isExecutingUnit&&connection.CallFunction(this,queries,"stored_functions.update_or_insert")==0);
    if (isExecutingUnit){      
      // faulty, current_action and current_action_version are read from last_history for all ids
      // before any history row is inserted, so each shipping row copies the object's state from
      // before this shipment.
      HashMap afaultyMap=getHistoryValues("faulty",ids);
      HashMap acurrentActionMap=getHistoryValues("current_action",ids);
      HashMap acurrentActionVersionMap=getHistoryValues("current_action_version",ids);
      for(int i=0;i<ids.size();i++){
        String id=(String)ids.get(i);
        String faulty=(String)afaultyMap.get(id);
        String currentAction=(String)acurrentActionMap.get(id);
        String currentActionVersion=(String)acurrentActionVersionMap.get(id);
        // The NOT EXISTS guard inserts nothing for an object whose last_history position is
        // already shipping, so shipping the same object twice does not add a second shipping row.
        // sysdate fills the sequence column.
        queries[0]="insert into history (object_id,position,transfer_id,current_action,current_action_version,center,faulty,sequence) "
                         + "select '"+escapeQuotes(id)+"','shipping','"+escapeQuotes(transferId)
                         +"','"+escapeQuotes(currentAction)+"','"+escapeQuotes(currentActionVersion)+"','"+escapeQuotes(center1)+"', '"+escapeQuotes(faulty)+"' , sysdate "
                         + "from dual  WHERE not exists "
                         +"(select * from last_history where object_id='"+escapeQuotes(id)+"' and position='shipping')";
        isExecutingUnit=(isExecutingUnit&&connection.CallFunction(this,queries,"stored_functions.update_or_insert")==0);
        
      }
    }
    
    
    }catch(Exception e){
      try{
        // Ends the unit with commit(false) before the error is passed on. The inner throw is
        // caught by the catch just below and thrown again with the same message.
        connection.commit(false);
        throw new Exception(e.getMessage());
      }
      catch(Exception ee){
        throw new Exception(ee.getMessage());
      }
    }
    if(isExecutingUnit){
      try{
        connection.commit(true);
        
        return true;
      } catch (Exception e){
        throw new Exception(e.getMessage());
      }
    } else {
      try{
        connection.commit(false);      
        return false;
      } catch (Exception e){
        throw new Exception(e.getMessage());
      }
    }
  }

/**
 * Records a reception as one unit, with the same commit rules and error handling as
 * createTransfer. ARRIVED_AT and the description are set only while ARRIVED_AT is still null. Then
 * each object gets a 'ready' history row at currentCenter, with current_action 'shipping', version
 * '1' and the faulty flag copied from last_history. A null comment is stored as an empty
 * description.
 */
public boolean receiveTransfer(String transferId,String currentCenter,String date,String comment,ArrayList<String> objIds) throws Exception{
    //NO ASSEMBLY ENTRY
    //HISTORY ENTRIES:READY FOR PACKAGING
    
    boolean isExecutingUnit=true;
    try{
      connection.setAutoCommit(false);
      
    String[] queries=new String[1];
    queries[0]="UPDATE transfers SET arrived_at = to_date('"+escapeQuotes(date)+"','YYYY-MM-DD HH24:MI:SS'), "
                          +"description = '"+((comment==null)?"":escapeQuotes(comment))+"' "
                          +"WHERE transfer_id='"+escapeQuotes(transferId)+"' and arrived_at is null";
    isExecutingUnit=(isExecutingUnit&&connection.CallFunction(this,queries,"stored_functions.update_or_insert")==0);
    if (isExecutingUnit) {      
	      HashMap afaultyMap=getHistoryValues("faulty",objIds);
	      for(int i=0;i<objIds.size();i++){
	        String id=(String)objIds.get(i);
	        String faulty=(String)afaultyMap.get(id);
	        queries[0]="insert into history (object_id,position,transfer_id,current_action,current_action_version,center,faulty,sequence) "
	                        + "values ('"+escapeQuotes(id)+"','ready','"+escapeQuotes(transferId)
	                        +"','shipping','1','"+escapeQuotes(currentCenter)+"', '"+escapeQuotes(faulty)+"' , sysdate )";
	        isExecutingUnit=(isExecutingUnit&&connection.CallFunction(this,queries,"stored_functions.update_or_insert")==0);
	        
	      }
    }
    
    }catch(Exception e){
      try{
        connection.commit(false);
        throw new Exception(e.getMessage());
      }
      catch(Exception ee){
        throw new Exception(ee.getMessage());
      }
    }
    if(isExecutingUnit){
      try{
        connection.commit(true);
        
        return true;
      } catch (Exception e){
        throw new Exception(e.getMessage());
      }
    } else {
      try{
        connection.commit(false);      
        return false;
      } catch (Exception e){
        throw new Exception(e.getMessage());
      }
    }
  }

/**
 * Tells the other center about a shipment (isReceiving false, mail to receiver) or a reception
 * (isReceiving true, mail to sender). The user can edit the prefilled text in a dialog, and Cancel
 * sends nothing. Loading javax.activation.MimeType first makes a missing mail library fail with
 * ClassNotFoundException before any lookup or dialog. Send errors are printed and shown in a
 * dialog, never thrown, because the database change has already been recorded.
 */
public void notifyTransferByDialog(String sender,String receiver,boolean isReceiving,String transferId) throws ClassNotFoundException{
    //On charge la classe pour s'assurer que tout va bien dans le monde possible
    Class.forName("javax.activation.MimeType");
    String origin0=sender;
    String destination0=receiver;
    String query="select email from center_description where center='"+sender+"'";
    String chunk0=connection.queryOneWord(query);
    // This compares references with the DBConnection.EMPTY marker itself. When the lookup gives
    // that marker, origin0 keeps the same object as sender, and the later origin0==sender check
    // uses this to tell that no address was found.
    if(chunk0==DBConnection.EMPTY){
      //On ne fait rien
    } else {
      origin0=chunk0;
    }
    query="select email from center_description where center='"+receiver+"'";
    String chunk1=connection.queryOneWord(query);
    // Same reference rule for the receiver: destination0 stays the very receiver object when no
    // address was found.
    if(chunk1==DBConnection.EMPTY){
      
    } else {
      destination0=chunk1;
    }
    if(isReceiving==false){       
       if(destination0==receiver){
         JOptionPane.showMessageDialog(null, "The update has been recorded"
             +" but the email address of "+receiver+" center is unknown. No mail sent",
             "Mail error", JOptionPane.INFORMATION_MESSAGE);
       } else { //send a mail
         try {
           String mailTxt=(String)JOptionPane.showInputDialog(null,
               "Type the text you want to send",
               "Message",
               JOptionPane.QUESTION_MESSAGE,
               null,
               null,
               "A new package has been sent to you by "+sender+
               " (Transfer Id : "+transferId+")\n");
           
           if(mailTxt!=null) MailSender.sendMail(CenterPrefs.SMTP_HOST,destination0,origin0,
                "Construction DB ["+GlobalSettings.lastMessage +"]: Transfer Report", mailTxt);
         }catch(Exception e){
           System.err.println ("Exception: " + e);
           JOptionPane.showMessageDialog(null, "The update has been recorded"
               +" but a problem occured when trying to send a mail to "+receiver
               +". Please check your SMTP host in the Preferences menu",
               "Mail error", JOptionPane.INFORMATION_MESSAGE);
         }
         
       }
     } else { //c'est de la réception, on notifie par mail l'expéditeur
       if(origin0==sender){
         JOptionPane.showMessageDialog(null, "The update has been recorded"
             +" but the email address of "+sender+" center is unknown. No mail sent",
             "Mail error", JOptionPane.INFORMATION_MESSAGE);
       } else { //send a mail
         try {
           String mailTxt1=(String)JOptionPane.showInputDialog(null,
               "Type the text you want to send",
               "Message",
               JOptionPane.QUESTION_MESSAGE,
               null,
               null,
               "Your package (Transfer Id : "+transferId+
               ") has been received by "+receiver+"\n");
           
           if(mailTxt1!=null) MailSender.sendMail(CenterPrefs.SMTP_HOST,origin0,destination0,
               "Construction DB ["+GlobalSettings.lastMessage +"]: Transfer Report", mailTxt1);
         }catch(Exception ee){
           System.err.println ("Exception: " + ee);
           JOptionPane.showMessageDialog(null, "The update has been recorded"
               +" but a problem occured when trying to send a mail to "+sender
               +". Please check your SMTP host in Preferences menu",
               "Mail error", JOptionPane.INFORMATION_MESSAGE);
         }
       }
     }
  }

  /**
   * Same address lookup and "address unknown" dialogs as notifyTransferByDialog, but the message
   * is handed to the default desktop mail client as a mailto URI instead of being sent over SMTP.
   * Returns false when the Desktop API or its MAIL action is unsupported, or when building the URI
   * or opening the client fails. Otherwise it returns true, including when only the
   * unknown-address dialog was shown.
   */
  public boolean notifyTransferByMail(String sender,String receiver,boolean isReceiving,String transferId) throws ClassNotFoundException{
    Desktop desktop = null;

    // Before more Desktop API is used, first check 
    // whether the API is supported by this particular 
    // virtual machine (VM) on this particular host.
    if (Desktop.isDesktopSupported()) {
      desktop = Desktop.getDesktop();
    }
    
    if (desktop==null) return false;
    if (desktop.isSupported(Desktop.Action.MAIL)==false) return false;

    String origin0=sender;
    String destination0=receiver;
    
    String query="select email from center_description where center='"+sender+"'";
    String chunk0=connection.queryOneWord(query);
    if(chunk0==DBConnection.EMPTY){
      //On ne fait rien
    } else {
      origin0=chunk0;
    }
    
    query="select email from center_description where center='"+receiver+"'";
    String chunk1=connection.queryOneWord(query);
    if(chunk1==DBConnection.EMPTY){
      
    } else {
      destination0=chunk1;
    }
    
    
    if(isReceiving==false){        
       if(destination0==receiver){
         JOptionPane.showMessageDialog(null, "The update has been recorded"
             +" but the email address of "+receiver+" center is unknown. No mail sent",
             "Mail error", JOptionPane.INFORMATION_MESSAGE);
       } else { //send a mail
         String lf= System.getProperty("line.separator");         
         // The body uses the platform line separator and ends by naming the recipient address, so
         // the client opens with the text already filled in.
         String mailTxt1="Hello,"+lf
         +lf+"For your information, a new package has been sent to you by "+sender+
         " (Transfer Id : "+transferId+").";

         mailTxt1+=lf+lf+"The recipient(s) of this mail is(are): "+destination0+" .";
         if(mailTxt1!=null) {
           URI destinations=null;
           try {
             // An empty address opens no mail client, and the method still returns true.
             if(destination0.length()>0){
               // The three-argument URI constructor (scheme, scheme-specific part, fragment)
               // quotes characters that are not legal in a URI, such as spaces and line breaks in
               // the subject and body. This is why the text can be concatenated in raw.
               destinations=new URI("mailto",destination0+"?SUBJECT=Construction DB ["+GlobalSettings.lastMessage +"]: Transfer Report&"+"BODY="+mailTxt1,null);
               desktop.mail(destinations);
             }
           } catch(IOException e){
             return false;
           } catch(URISyntaxException e1){
             return false;
           }
         }
       }
     } else { //c'est de la réception, on notifie par mail l'expéditeur
       if(origin0==sender){
          JOptionPane.showMessageDialog(null, "The update has been recorded"
             +" but the email address of "+sender+" center is unknown. No mail sent",
             "Mail error", JOptionPane.INFORMATION_MESSAGE);
         } else { //send a mail
         String lf= System.getProperty("line.separator");         
         String mailTxt1="Hello,"+lf
         +lf+"Your package (Transfer Id : "+transferId+
         ") has been received by "+receiver+".";
         
         mailTxt1+=lf+lf+"The recipient(s) of this mail is(are): "+origin0+" .";
         if(mailTxt1!=null) {
           URI destinations=null;
           try {
             if(origin0.length()>0){
               destinations=new URI("mailto",origin0+"?SUBJECT=Construction DB ["+GlobalSettings.lastMessage +"]: Transfer Report&"+"BODY="+mailTxt1,null);
               desktop.mail(destinations);
             }
           } catch(IOException e){
             return false;
           } catch(URISyntaxException e1){
             return false;
           }
         }
       }
     }
    return true;
  }
  
  /**
   * Builds "object_id in ('A','B')" for ids [A, B] and maps each object_id to the value of field
   * in last_history. field is inserted as SQL text, so it must be a last_history column name. An
   * id with no last_history row is missing from the map, so get returns null for it, and
   * escapeQuotes passes that null on.
   */
  public HashMap<String,String> getHistoryValues(String field,ArrayList<String> ids) {
    String newQuery="select object_id,"+field+" from last_history where ";
    String newSel="object_id in ('";
    for(int i=0;i<ids.size();i++){
      String curId=(String)ids.get(i);
      newSel+=escapeQuotes(curId);
      newSel+=((i==ids.size()-1)?"'":"','");
     
    }
    newSel+=")";
    newQuery+=newSel+" ";
    Vector infos=connection.query(newQuery);
    HashMap<String,String> result=new HashMap<String,String>();
    if(infos!=null&&infos.size()>0){
      for(int i=0;i<infos.size();i++){
        Vector line=(Vector)infos.elementAt(i);
        result.put((String)line.elementAt(0),(String)line.elementAt(1));        
      }
    }
    return result;    
  }
  
  /**
   * Maps each id to the outermost container above it in object_assembly. It checks up to six
   * container levels, using one SELECT per level joined by UNION. Fragment 0 covers objects with
   * no container, which map to their null container_id. Fragment i chains CONT0..CONTi through
   * container_id and keeps the row whose CONTi has no container. Example: A is in B and B is in C,
   * where C has no container. Fragment 1 (CONT0=B, CONT1=C) gives A→C. Objects with more than six
   * containers above them get no entry.
   */
  public HashMap<String,String> getContainerMap(ArrayList<String> ids){
    String currentObject="OA.object_id";//Le champ à sélectionner
    String currentConts="object_assembly OA";//La liste des colonnes pour la clause from  
    String currentSelectors="OA.object_id in ('";//La liste des objects_id à exclure du where
    for(int i=0;i<ids.size();i++){
      String curId=(String)ids.get(i);
      currentSelectors+=escapeQuotes(curId);
      currentSelectors+=((i==ids.size()-1)?"'":"','");
    }
    currentSelectors+=")";//Ferme proprement
    ArrayList<String> fragments=new ArrayList<String>();
    fragments.add("SELECT "+" "+currentObject+",OA.container_id FROM "+""+currentConts+""+" WHERE "+currentSelectors+""+" and OA.container_id "+" is null");//Et seulement ça!!
    int levels=6;//Le nombre de niveaux à explorer dans notre arborescence
    for(int i=0;i<levels;i++){
      if(i==0){
        currentConts+=""+", object_assembly CONT"+0;
        currentSelectors+=" and CONT"+0+".object_id=OA.container_id";
      } else {
        currentConts+=""+", object_assembly CONT"+i+" ";
        currentSelectors+=" and CONT"+i+".object_id=CONT"+(i-1)+".container_id";
      }      
      fragments.add("SELECT "+currentObject+",CONT"+i+".object_id FROM "+currentConts+" WHERE "+currentSelectors+" and CONT"+i+".container_id is null");
    }
    String newQuery=new String();
    for(int i=0;i<fragments.size();i++){
      newQuery+="("+(String)fragments.get(i)+") ";
      if(i!=fragments.size()-1)  newQuery+=" UNION ";
    }
    
    Vector infos=connection.query(newQuery);
    HashMap<String,String> result=new HashMap<String,String>();
    if(infos!=null&&infos.size()>0){
      for(int i=0;i<infos.size();i++){
        Vector line=(Vector)infos.elementAt(i);
        result.put((String)line.elementAt(0),(String)line.elementAt(1));        
      }
    }
    return result;    
  }
  
   /**
    * Maps object_id to its center in last_history. That table has no alias, so objectSelection
    * must not use the OA prefix. If an id appears in more than one row, the later row wins.
    */
   public HashMap getCentersByObject(String objectSelection) {
    String newQuery=new String("select object_id,center from last_history where "+objectSelection);
    Vector infos=connection.query(newQuery);
    HashMap result=new HashMap();
    if(infos!=null&&infos.size()>0){
      for(int i=0;i<infos.size();i++){
        Vector line=(Vector)infos.elementAt(i);
        result.put((String)line.elementAt(0),(String)line.elementAt(1));        
      }
    }
    return result; 
  }
   
  /**
   * Maps object_id to its container_id. Top-level objects are stored with whatever the connection
   * returns for a null container.
   */
  public HashMap getContainersByObject(String objectSelection) {
    String newQuery=new String("select OA.container_id,OA.object_id from object_assembly "
        +"OA where "+objectSelection); 
    Vector infos=connection.query(newQuery);
    HashMap result=new HashMap();
    if(infos!=null&&infos.size()>0){
      for(int i=0;i<infos.size();i++){
        Vector line=(Vector)infos.elementAt(i);
        String container=(String)line.elementAt(0);
        
          result.put((String)line.elementAt(1),container);
        
      }
    }
    return result; 
  }
  
  
  /**
   * Builds one line per selected object, such as "id / object type T version V / Contains 2
   * objects". The child count comes from an Oracle (+) outer join with per-container counts.
   * NBCHILDS (column 6) is 0 when the object contains nothing, and it chooses between the
   * singular, plural and "no object" wording.
   */
  public ArrayList getObjectSummaries(String objectSelection){
 
    String newquery=new String("SELECT OA.object_id,OA.object,OA.type,OA.version,C.nb,C.container_id,CASE "
        +"     WHEN C.container_id is null THEN 0 "
        +"     ELSE C.nb END as NBCHILDS"
        +" FROM object_assembly OA, (select count(object_id) as nb, container_id from "
        +"object_assembly group by container_id) C where "+objectSelection
        +" and OA.object_id=C.container_id (+) "
        +"order by OA.object,OA.type,OA.version,OA.object_id");
      
  Vector objects = connection.query(newquery);
  ArrayList result = new ArrayList();
  
  if ((objects!= null) && (objects.size() > 0)) {
    for (int i = 0; i < objects.size(); i++) {
      Vector info0 = (Vector)objects.elementAt(i);

      String infoText=new String().concat((String)info0.elementAt(0) + " / " + 
          (String)info0.elementAt(1) + " type " + (String)info0.elementAt(2)
          + " version " + (String)info0.elementAt(3)+" / ");
      
      
      String nbObjectsText=new String((String)info0.elementAt(6));
      int nbObjects=Integer.parseInt(nbObjectsText); 
      if(nbObjects==0){
        infoText=infoText.concat("Contains no object");
      } else if(nbObjects==1) {
        infoText=infoText.concat("Contains 1 object");
      } else { 
        infoText=infoText.concat("Contains "+nbObjectsText+" objects");
      }
      result.add(infoText);
    }
  } 
  return result;
  }
  
  /**
   * Same summary lines as getObjectSummaries, limited to objects that have a 'shipping' history
   * row for transferId.
   */
  public ArrayList getShippedObjectSummaries(String transferId){
    
    String newquery=new String("SELECT OA.object_id,OA.object,OA.type,OA.version,C.nb,C.container_id,CASE "
        +"     WHEN C.container_id is null THEN 0 "
        +"     ELSE C.nb END as NBCHILDS"
        +" FROM object_assembly OA, (select count(object_id) as nb, container_id from "
        +"object_assembly group by container_id) C, "
        +"(select object_id from history  where transfer_id='"+escapeQuotes(transferId)
        +"' and position='shipping') H where "
        +"OA.object_id=H.object_id and OA.object_id=C.container_id (+) "
        +"order by OA.object,OA.type,OA.version,OA.object_id");
      
  Vector objects = connection.query(newquery);
  ArrayList result = new ArrayList();
  
  if ((objects!= null) && (objects.size() > 0)) {
    for (int i = 0; i < objects.size(); i++) {
      Vector info0 = (Vector)objects.elementAt(i);
  
      String infoText=new String().concat((String)info0.elementAt(0) + " / " + 
          (String)info0.elementAt(1) + " type " + (String)info0.elementAt(2)
          + " version " + (String)info0.elementAt(3)+" / ");
      
      
      String nbObjectsText=new String((String)info0.elementAt(6));
      int nbObjects=Integer.parseInt(nbObjectsText); 
      if(nbObjects==0){
        infoText=infoText.concat("Contains no object");
      } else if(nbObjects==1) {
        infoText=infoText.concat("Contains 1 object");
      } else { 
        infoText=infoText.concat("Contains "+nbObjectsText+" objects");
      }
      result.add(infoText);
    }
  } 
  return result;
  }
  
  /**
   * Returns false only when the lookup gives back exactly transferId. An empty or EMPTY result
   * means the id is free.
   */
  public boolean isTransferIdFree(String transferId) {
    String query="select distinct transfer_id from transfers where transfer_id='"+escapeQuotes(transferId)+"'";
    String infos=connection.queryOneWord(query);
    if(infos.equals(transferId)) {
      return false;
    } else {
      return true;
    }
  }
  
  /**
   * Returns one list per history row, ordered by history_id, in this order: [object_id,
   * current_action, position, sequence, history_id, faulty, center, transfer_id, old_container_id,
   * current_action_version, object]. The lastcontainerid column (index 2) is read by the query but
   * not copied. objectSelection may use both the H and OA aliases.
   */
  public ArrayList getHistoryRows(String objectSelection){
    String newQuery=new String("SELECT OA.object_id, OA.object,OA.container_id as lastcontainerid,"
        +"H.old_container_id,H.center, H.current_action, H.position,"
        +" H.faulty, H.sequence,H.history_id,H.transfer_id,H.current_action_version FROM "+"history H,object_assembly OA WHERE "
        +"H.object_id = OA.object_id and " +objectSelection+" order by H.history_id");
     
    Vector history=connection.query(newQuery);
    ArrayList result=new ArrayList();
    
    if((history!=null)&&(history.size()>0)){      
      for(int i=0;i<history.size();i++){
        Vector line=(Vector)history.elementAt(i);
        String objectName=(String)line.elementAt(0);
        String typeName=(String)line.elementAt(1);
        //Le champ 2 est lastcontainer
        String containerName=(String)line.elementAt(3);
        String center=(String)line.elementAt(4);
        String actionLabel=(String)line.elementAt(5);
        String positNumber=(String)line.elementAt(6);
        String faulty=(String)line.elementAt(7);
        String entryId=(String)line.elementAt(8);
        String histId=(String)line.elementAt(9);
        String transferId=(String)line.elementAt(10);
        String actionVersion=(String)line.elementAt(11);
        
        ArrayList sublist=new ArrayList();
        
        sublist.add(objectName);
        sublist.add(actionLabel);
        sublist.add(positNumber);
        sublist.add(entryId);
        sublist.add(histId);
        sublist.add(faulty);
        sublist.add(center);
        sublist.add(transferId);
        sublist.add(containerName);
        sublist.add(actionVersion);
        sublist.add(typeName);
        
        result.add(sublist);
        
      }
    }
  return result;
  }

  
  /**
   * Returns [receiver, carrier, sender, issued_at, arrived_at, description], with escaped newlines
   * in the description turned back into line breaks. The list is empty unless exactly one transfer
   * matches.
   */
  public ArrayList getTransferDetails(String transferId){
    String newQuery=new String("SELECT RECEIVER,CARRIER,SENDER,ISSUED_AT,ARRIVED_AT,DESCRIPTION from TRANSFERS where TRANSFER_ID='"+transferId+"'");
    Vector infos=connection.query(newQuery);
    ArrayList result=new ArrayList();
    
    if(infos!=null&&infos.size()==1){
      Vector line=(Vector)infos.elementAt(0);
      String receiver=(String)line.elementAt(0);
      String shipper=(String)line.elementAt(1);
      String sender=(String)line.elementAt(2);
      String shipTime=(String)line.elementAt(3);
      String receiptTime=(String)line.elementAt(4);
      String comments=(String)line.elementAt(5);
      result.add(receiver);
      result.add(shipper);
      result.add(sender);
      result.add(shipTime);
      result.add(receiptTime);
      result.add(GlobalSettings.unescapeNewlines(comments));
      
    }
    return result;
  }

  /**
   * Lists each object that has any history row for the transfer once, in ascending id order. The
   * list is empty when the query fails or nothing matches.
   */
  public ArrayList getTransferObjectIds(String tid) {
    String newQuery="select distinct object_id from"
        +" history where transfer_id='"
        +tid+"' order by object_id asc"; 
    Vector result=connection.query(newQuery);
    ArrayList ids=new ArrayList();
    if((result==null)||(result.size()==0)){
        return ids;
     } else {
       for(int i=0;i<result.size();i++){
         Vector line=(Vector)result.elementAt(i);
         String oid=(String)line.elementAt(0);
         ids.add(oid);
       }
     }
     return ids;
  }
  
  /**
   * Returns the container the object was in after the Assembly history row historyId. The object's
   * ready-position Assembly and De-Assembly rows are walked from newest to oldest. The walk starts
   * from getContainerId2 of an ObjectAssembly built from objectId. Each Assembly row is mapped to
   * the container current at that point in the walk. Each De-Assembly row switches that container
   * to the old_container_id it recorded. Returns null when there are no such rows, when historyId
   * is not an Assembly row, or when an AssemblyException is caught.
   */
  public String getInsertionCenter(String objectId,String historyId){
   String insertionCenter=null;
   try{
     ObjectAssembly asmb=new ObjectAssembly(objectId);
     String resultingObjectId=asmb.getObjectId();
     String resultingContainerId=asmb.getContainerId2();
     String newquery="select old_container_id, object, type_description, current_action, sequence, center, history_id "
      +"from (select H.old_container_id, OD.object, OD.type_description, H.current_action, H.sequence, H.center, H.history_id "
      +"from history H, object_assembly OA, object_description OD "
      +"where H.old_container_id=OA.object_id AND OA.object=OD.object AND OA.type=OD.type AND OA.version=OD.version AND H.object_id='"+resultingObjectId+"' AND H.current_action='De-Assembly' "
      +"AND H.position='ready') UNION (select null, null, null, H.current_action, H.sequence, H.center, H.history_id from history H where "
      +"current_action='Assembly' AND H.position='ready' AND H.object_id='"
      +resultingObjectId
      +"') order by history_id desc";
     Vector results=connection.query(newquery);//Rappel: la liste est triée selon l'ordre décroissant
     Hashtable table=null;
     if(results.size()==0) return null;
     else {
        String currentContainerId=resultingContainerId;
        table=new Hashtable();
        Vector line=null;
        
        // Trace: rows 30 Assembly, 20 De-Assembly from X, and 10 Assembly, with the current
        // container Y. Row 30 maps to Y, row 20 switches the container to X, and row 10 maps to X.
        for(int i=0;i<results.size();i++){
          line=(Vector)results.get(i);
          if(((String)line.get(3)).equals("Assembly")==true){
            table.put(line.get(6),currentContainerId);            
          } else {
            currentContainerId=(String)line.get(0);
          }
        }
      insertionCenter=(String)table.get(historyId);
      
     }

   }catch(AssemblyException ae){
     System.out.println(ae.getMessage());
     
   }
   return insertionCenter;
    } 
  
  /**
   * True only when ACTION_DESCRIPTION.composite is exactly "1" for that object type, action and
   * version.
   */
  public boolean isCompositeAction(String action,String actionVers,String objType){
    String query="select composite from ACTION_DESCRIPTION where OBJECT='"
              +objType+"' and ACTION='"+action+"' and ACTION_VERSION='"+actionVers+"'";
    String descr=connection.queryOneWord(query);
    if(descr.equals("1")){
      return true;
    } else {
      return false;
    }
  }
  
  /**
   * Returns the toString of each sub-action key that OutputAction reports for the given object
   * version. Any exception is printed, and the entries collected so far are returned.
   */
  public ArrayList getSpecialSummaries(String objectId,String objType,String objVer){
    ArrayList result=new ArrayList();
    ObjectVersion ov=new ObjectVersion(objectId,objType,objVer,"","");
    try{
      OutputAction oa=new OutputAction(ov);
      
      ObjectVersion[] subactions=oa.getSubActionKeys();
      for(int i=0;i<subactions.length;i++){
        result.add(subactions[i].toString());
      }
    }catch(Exception e){
      System.out.println(e.getMessage());
    }
    return result;
  }
  
  /**
   * key is used as a table name. Each row ordered by test_id adds a block with date, results,
   * operator, comments, status, tool and quality flag. A special_val of ":-1:" is reported as
   * having made the object faulty, ":0:" is printed as is, and any other value adds no flag line.
   * The header is singular for exactly one row and plural otherwise, including zero rows.
   */
  public StringBuffer getSpecialReport(String objId,String key){
    StringBuffer result=new StringBuffer("");
    
    String newQuery="select TN.test_id,TN.tdate,TN.operator, "
        +"TN.special, TN.special_val,TN.status, TN.tcomment,TN.tool_id,TD.tool,TD.center,TD.operation_type,TD.description "
        +"from "+key+" TN, "
        +"TOOL_DESCRIPTION TD where TN.object_id='"+objId+"' and TN.tool_id=TD.tool_id order by TN.test_id asc";
    
    Vector queryRes=connection.query(newQuery);
    if(queryRes.size()==1){
      result.append("SPECIAL action informations:\n\n");
    }	
    else {
      result.append("List of SPECIAL actions informations (by order of insertion in the DB):\n\n");
    }
    
    for(int i=0;i<queryRes.size();i++){
      Vector line=(Vector)queryRes.get(i);
      result.append("SPECIAL: insertion "+(i+1)+"=>");
      result.append("Date: "+(String)line.get(1)+"\n");
      result.append("Results: "+GlobalSettings.unescapeNewlines((String)line.get(3))+"\n");
      result.append("Operator: "+GlobalSettings.unescapeNewlines((String)line.get(2))+"\n");
      result.append("Comments: "+GlobalSettings.unescapeNewlines((String)line.get(6))+"\n");
      result.append("Status of the action: "+(String)line.get(5)+"\n");
      if(((String)line.get(4)).equals(":-1:")==true){//defect
        result.append("Quality flag=':-1:'=>has made object faulty\n");
      }
      else if(((String)line.get(4)).equals(":0:")==true){//no defect
        result.append("Quality flag=':0:'\n");
      }
      result.append("Tool: "+(String)line.get(7)+"=["+(String)line.get(8)+","+(String)line.get(9)+","+
          (String)line.get(10)+","+(String)line.get(11)+"]\n");
      result.append("\n");
    }//fin for
	    
	return result;  
  }
  
  /**
   * Same layout as getSpecialReport for the repairbase columns. A repairbase_val other than ":0:"
   * on any row discards everything built so far and returns null.
   */
  public StringBuffer getRepairbaseReport(String objId,String key){
    StringBuffer result=new StringBuffer("");
    
    String newQuery="select TN.test_id,TN.tdate,TN.operator, "
        +"TN.repairbase, TN.repairbase_val,TN.status, TN.tcomment,TN.tool_id,TD.tool,TD.center,TD.operation_type,TD.description "
        +"from "+key+" TN, "
        +"TOOL_DESCRIPTION TD where TN.object_id='"+objId+"' and TN.tool_id=TD.tool_id order by TN.test_id asc";
    
    Vector queryRes=connection.query(newQuery);
    if(queryRes.size()==1){
      result.append("REPAIRBASE action informations:\n\n");
    }	
    else {
      result.append("List of REPAIRBASE actions informations (by order of insertion in the DB):\n\n");
    }
    
    for(int i=0;i<queryRes.size();i++){
      Vector line=(Vector)queryRes.get(i);
      result.append("REPAIRBASE: insertion "+(i+1)+"=>");
      result.append("Date: "+(String)line.get(1)+"\n");
      result.append("Results: "+GlobalSettings.unescapeNewlines((String)line.get(3))+"\n");
      result.append("Operator: "+GlobalSettings.unescapeNewlines((String)line.get(2))+"\n");
      result.append("Comments: "+GlobalSettings.unescapeNewlines((String)line.get(6))+"\n");
      result.append("Status of the action: "+(String)line.get(5)+"\n");
      if(((String)line.get(4)).equals(":0:")==true){//no defect
        result.append("Quality flag=':0:'=>object valid\n");
      }
      else {
        return null;
      }
      result.append("Tool: "+(String)line.get(7)+"=["+(String)line.get(8)+","+(String)line.get(9)+","+
          (String)line.get(10)+","+(String)line.get(11)+"]\n");
      result.append("\n");
    }//fin for
          
    return result;  
  }
  
  /**
   * key is both the table name and "action_version" text: "Bond_2" gives action Bond and version
   * 2. Returns null when action_description does not have exactly one matching row, when no test
   * rows exist, or when the number of returned quality columns does not match.
   */
  public StringBuffer getActionReport(String objId,String key,String objType){
    String[] dummy=key.split("_");
    String actionName=dummy[0];
    String actionVersion=dummy[1];
    String theQuery="";
    String[] fields=null;
    //Ensuite, on utilise le nom de l'action et objId en utilisant la table test
    String newQuery="select * from action_description where action='"
    +actionName+"' AND action_version='"+actionVersion+"' AND object='"+objType+"'";
    Vector queryRes=connection.query(newQuery);
    if(queryRes.size()!=1){
	  return null;
	}
    // Column 5 of action_description holds column definitions, and this keeps only the column
    // names. Example: "force NUMBER(5), Bond_val VARCHAR(32)" loses "Bond_val VARCHAR(32)",
    // becomes "force NUMBER(5)," after the comma spacing is squeezed, and becomes "force," once "
    // NUMBER(5)" is stripped. After upper-casing and splitting it is ["FORCE"].
    String[] qualityColumns=((String)((Vector)queryRes.get(0)).get(5)).replace(actionName+"_val VARCHAR(32)", "")
    .replaceAll("[ ]*,[ ]*", ",").replaceAll(" [a-zA-Z0-9()]+", "").toUpperCase().split(",");
    //return l'entrée du tableau de description des actions qui correspond
    int nbQualityFields=qualityColumns.length;
    if(nbQualityFields>0){
    newQuery="select TN.tdate,TN.operator,TN.tcomment,"
        +"TN.status, TN."+actionName+"_val,TN.tool_id,TD.tool,TD.center,TD.operation_type,TD.description";
    
    for(int i=0;i<nbQualityFields;i++){
      newQuery+=",TN."+qualityColumns[i];
    }
    newQuery+=" from "+key+" TN, TOOL_DESCRIPTION TD where TN.object_id='"+objId
    +"' and TN.tool_id=TD.tool_id order by TN.test_id asc";
    queryRes=connection.query(newQuery);
    
    StringBuffer summary=new StringBuffer("");
    
    Vector line=null;
    if(queryRes.size()>0){
      line=(Vector)queryRes.get(0);
      // The query has ten fixed columns (date to tool description), so every column after them
      // must be one of the parsed quality columns. Any other count means the parse and the table
      // disagree, and the method returns null.
      int actualFields=line.size()-10;
      if(actualFields!=nbQualityFields){
        return null;
      }
    
    if(queryRes.size()==1){
      summary.append(actionName+" (version "+actionVersion+") action informations:\n\n");
    }	
    else {
      summary.append("List of "+actionName+" (version "+actionVersion+
          ") actions informations "+"(by order of insertion in the DB):\n\n");
    }
    for(int i=0;i<queryRes.size();i++){
      line=(Vector)queryRes.get(i);
      summary.append(actionName+": insertion "+(i+1)+"=>");
      summary.append("Test date: "+(String)line.get(0)+"\n");
      // Quality values start right after the ten fixed columns and are printed in parsed order,
      // each under its upper-case column name.
      int offset=10;
      for(int j=0;j<nbQualityFields;j++){
        summary.append(qualityColumns[j]+": "+GlobalSettings.unescapeNewlines((String)line.get(offset+j))+"\n");
      }

      summary.append("Operator: "+GlobalSettings.unescapeNewlines((String)line.get(1))+"\n");
      summary.append("Test comment: "+GlobalSettings.unescapeNewlines((String)line.get(2))+"\n");
      summary.append("Status: "+(String)line.get(3)+"\n");
      summary.append("Value: "+(String)line.get(4)+"\n");
      summary.append("Tool: "+(String)line.get(5)+"=["+(String)line.get(6)+","+(String)line.get(7)+","+
          (String)line.get(8)+","+(String)line.get(9)+"]\n");
      summary.append("\n");
    }//fin for
    return summary;
    } else return null;
    } else return null;
	      
  }
}
