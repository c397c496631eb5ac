/*
 * Models one row of ACTION_DESCRIPTION with nine columns, loadable from a result Vector or by
 * querying with an ObjectVersion key, and able to render itself as an insert statement. The
 * composite column decides the kind: "0" means a base action, anything else a composite whose
 * outputFormat lists sub-actions in comma-separated groups. getSubActionKeys parses that list into
 * ObjectVersion keys. The other methods reload those keys as OutputActions, or use them as column
 * names when querying this action's own table (named by buildKey) for one object.
 */
package solmerio.db.action;

import solmerio.db.connect.DBConnection;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Description of an action associated to the production
 *
 */
public class OutputAction extends ActionDescription
{
   protected String composite;
   protected String outputFormat;
   protected String extra;

   public OutputAction()
   {
       columnCount = 9;
       tableName="ACTION_DESCRIPTION";
       actionName = "unknown";
       actionType = "unknown";
       actionVersion = "unknown";
       objectName = "unknown";
       position="unknown";
       outputFormat = "unknown";
       center = "unknown";
       composite="unknown";
       extra = "unknown";
   }

   public OutputAction(Vector v) throws Exception
   {
       this();
       loadValues(v);
   }

   public OutputAction(ObjectVersion key) throws Exception
   {
       this();
       // The ObjectVersion getters map onto different columns: name to action, type to
       // action_version, center to object, and version to type. The type condition is added only
       // when the version differs from ObjectVersion.defaultVersion. With no matching row, the
       // defaults from the no-argument constructor remain.
       Vector res=DBConnection.getConnection().query("select * from action_description where action='"+
						     key.getObjectName()+
						     "' AND action_version='"+
   						     key.getObjectType()+
						     "' AND object='"+
						     key.getObjectCenter()+
						     (key.getObjectVersion().equals(ObjectVersion.defaultVersion)?
						      "'":
						     "' AND type='"+key.getObjectVersion()+"'"));
      if (res.size()>0) loadValues((Vector) res.get(0));
   }

   private void loadValues(Vector v) throws Exception
   {
       // Both the Vector constructor and the key lookup go through this length check; column order
       // is fixed, and null cells become "unknown".
       if (v.size()!=columnCount)
       {
	   throw new Exception("Bad number of parameters in DBoutputAction constructor!! ("+v.size()+" instead of "+ columnCount+")");
       }
       actionName = v.elementAt(0)==null?"unknown":(String)v.elementAt(0);
       actionType = v.elementAt(1)==null?"unknown":(String)v.elementAt(1);
       actionVersion = v.elementAt(2)==null?"unknown":(String)v.elementAt(2);
       objectName = v.elementAt(3)==null?"unknown":(String) v.elementAt(3);
       position = v.elementAt(4)==null?"unknown":(String)v.elementAt(4);
       outputFormat = v.elementAt(5)==null?"unknown":(String)v.elementAt(5);
       center = v.elementAt(6)==null?"unknown":(String)v.elementAt(6);
       composite = v.elementAt(7)==null?"unknown":(String)v.elementAt(7);
       extra = v.elementAt(8)==null?"unknown":(String)v.elementAt(8);       
   }

   @Override
   public String toSql()
   {
       return "insert into "+tableName+" values ('"+actionName+
	   "', '"+actionType+"', '"+actionVersion+
	   "', '"+objectName+"', '"+
	   position+"', '"+outputFormat+"', '"+center+"', '"+
	   composite+"', '"+extra+"')";
   }

   public void setComposite(String c)
   {
       // A null becomes an empty string, which isComposite treats as composite since only "0"
       // marks a base action.
       composite = c==null?"":c;
   }

   public void setOutputFormat(String o)
   {
       outputFormat = o;
   }

   public void setExtra(String e)
   {
       extra = e;
   }

   public int getCompositeSize()
   {
       // Example: outputFormat "A,x,y,B,x,y" has six tokens, giving two sub-actions; five tokens
       // would print a warning and return -1.
       if (this.composite.equals("0")) return 0;
       StringTokenizer st = new StringTokenizer(this.outputFormat, ",");
       int nbTokens = st.countTokens();
       // Syntax check
       if (nbTokens%3!=0)
       {
	   System.out.println("DBoutputAction::getCompositeSize() --> Malformed output_format for composite operation :"+
		       this.actionName);
	   return -1;
       }
       return nbTokens/3;
   }

   public String getComposite()
   {
       return composite;
   }

   public String getOutputFormat()
   {
       return outputFormat;
   }

   public String getExtra()
   {
       return extra;
   }

   
   public boolean isComposite()
   {
       if (composite.equals("0")) return false;
       return true;
   }

   /**
    * A composite action holds the status of its whole test, which can be validated
    */
   public boolean isValidatable()
   {
       return isComposite();
   }

   public boolean isBaseAction()
   {
       if (composite.equals("0")) return true;
       return false;
   }

   public ObjectVersion[] getSubActionKeys()
   {
       // Should not be called if action is base
       if (this.isBaseAction()) return new ObjectVersion[1];

       Vector v_keys = new Vector();
       Vector v_rev = new Vector();
       try
       {
	   StringTokenizer st_1 = new StringTokenizer(this.outputFormat, ",");
	   int n = st_1.countTokens();
	   // Walks outputFormat token by token: the first word of a token, before any '#', is the
	   // sub-action key, and the text after '#' becomes its revision. The following token is
	   // consumed too, and when it begins with " CONSTRAINT " one more is skipped. Example: "A#10
	   // p, q, B p, q" yields key A with revision 10 and key B with no revision.
	   for (int j=0; j<n-1; )
	   {
	       StringTokenizer st = new StringTokenizer(st_1.nextToken()," ");
	       j++;
	       // Analyze the first field of the action
	       // Possible form : 3DTRK_FIRST
	       //                 3DTRK_FIRST#10 (integer after # = revision number)
	       StringTokenizer st_f = new StringTokenizer(st.nextToken(), "#");
	       v_keys.addElement(st_f.nextToken().trim());
	       if (st_f.hasMoreTokens())
		   v_rev.addElement(st_f.nextToken());
	       else v_rev.addElement("-1");
				   
	       String s = st_1.nextToken();
	       j++;
	       if (s.startsWith(" CONSTRAINT "))
	       {
		   st_1.nextToken();
		   j++;
	       }
	   }
	   // Now make array
	   int sz = v_keys.size();
	   ObjectVersion[] keys = new ObjectVersion[sz];
	   for (int i=0;i<sz;i++)
	   {
	       keys[i] = new ObjectVersion((String)v_keys.elementAt(i));
	       String revS = (String) v_rev.elementAt(i);
	       if (!revS.equals("-1"))
		   keys[i].setRevision(Integer.parseInt(revS));
	   }
	   return keys;
       }
       catch (NoSuchElementException nsee)
       {
	   return new ObjectVersion[1];
       }
   }

   public boolean hasCompositeChildren()
   {
       try
       {
	   ObjectVersion[] keys = this.getSubActionKeys();
	   long[] m = new long[keys.length];
	   long max_m=0L;
	   int result=0;
	   for (int i=0; i< keys.length; i++)
	   {
	       // Reloads each sub-action by key and returns true as soon as one has an extra value
	       // other than "0"; any failure is printed and reported as false.
	       OutputAction oa = new OutputAction(keys[i]);
	       String e = oa.getExtra();
	       if (!e.equals("0")) return true;
	   }
	   return false;
       }
       catch (Exception e)
       {
	   System.err.println(e.getMessage());
	   return false;
       }
   }

   public int findLatestSubAction(String objectId)
   {
       try
       {
	   ObjectVersion[] keys = this.getSubActionKeys();
	   long[] m = new long[keys.length];
	   long max_m=0L;
	   int result=0;
	   // Picks the sub-action whose own minimum sub-action value for the object is highest and
	   // above 0, and returns its extra parsed as an integer. Example: minima 3 and 7 return the
	   // extra of the second; if none exceeds 0 the result is 0, and any error yields -1.
	   for (int i=0; i< keys.length; i++)
	   {
	       OutputAction oa = new OutputAction(keys[i]);
	       long min_val = oa.minOutputValue( objectId);
	       if (min_val>max_m)
	       {
		   max_m=min_val;
		   result=Integer.parseInt(oa.getExtra());
	       }
	   }
	   return result;
       }
       catch (Exception e)
       {
	   System.err.println(e.getMessage());
	   return -1;
       }
   }

   private long minOutputValue(String objectId)
   {
       // should not be used for basic actions
       if (this.isBaseAction()) return -1L;

       ObjectVersion[] k = this.getSubActionKeys();
       String query = "select ";
       // Selects one column per sub-action key, using each key's string form as the column name.
       for (int j = 0 ; j<k.length; j++)
       {
	   query+=k[j];
	   if (j<k.length-1)
	       query+=", ";
       }
       query+=" from "+this.buildKey()+" where object_id='"+objectId.replace("'", "''")+"'";
       Vector objects = DBConnection.getConnection().query(query);
       if (objects.size()!=1)
	   return -1L;
       // There should be only one object
       long min_m = Long.MAX_VALUE;
       Vector o_data = (Vector) objects.get(0);
       for (int k2 = 0; k2<o_data.size(); k2++)
       {
	   String res = (String)o_data.get(k2);
	   // A null cell means that sub-action has no value yet, so the minimum is 0; otherwise cells
	   // are parsed as longs. Anything other than exactly one row gives -1.
	   if (res==null) return 0L;
	   long m = Long.parseLong(res);
	   if (m<min_m) min_m = m;
       }
       return min_m;
   }

   public boolean hasCompleteValues(String objectId)
   {
       // should not be used for basic actions
       if (this.isBaseAction()) return false;

       ObjectVersion[] k = this.getSubActionKeys();
       String query = "select ";
       for (int j = 0 ; j<k.length; j++)
       {
	   query+=k[j];
	   if (j<k.length-1)
	       query+=", ";
       }
       query+=" from "+this.buildKey()+" where object_id='"+objectId.replace("'", "''")+"'";
       Vector objects = DBConnection.getConnection().query(query);
       if (objects.size()!=1)
	   return false;
       // There should be only one object
       Vector o_data = (Vector) objects.get(0);
       // Complete means the object has exactly one row here and none of its sub-action columns is
       // null.
       for (int k2 = 0; k2<o_data.size(); k2++)
       {
	   String res = (String)o_data.get(k2);
	   if (res==null) return false;
       }
       return true;
   }
}
