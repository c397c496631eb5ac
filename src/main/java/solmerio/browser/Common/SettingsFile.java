/*
 * Keeps typed settings in a map and stores them as text lines of the form key=[Type]value. The
 * constructor loads the file if it exists, the setters replace entries in memory, and save
 * rewrites the whole file from the map. The eight types String, Integer, Long, Double, Short,
 * Byte, Float and Boolean are the ones both read and written.
 */
package solmerio.browser.Common;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;

public class SettingsFile {
	private HashMap<String, Object> values;
	private File file;
	
	public SettingsFile(String filePath) throws IOException{
		values = new HashMap<String, Object>();
		file = new File(filePath);
		load();
	}
	
	// each line has the form key=[Type]value
	private void load() throws IOException{
		// A missing file is not an error; the map simply starts empty.
		if(file.exists()){
			FileReader fr = new FileReader(file);
			BufferedReader in = new BufferedReader(fr);
			String line = "";
			String key = "";
			String value = "";
			String type = "";			
			int end = 0;
			int count = 0;
			do{
				line = in.readLine();
				if(line != null){						
					end = line.indexOf("=");
					if(end != -1){
						key = line.substring(0, end);
						end = line.indexOf("]");						
						// This reduces to substring(key.length()+2, end), which skips "=[". For
						// "size=[Integer]12", the key "size" has length 4, the type starts at 6
						// and runs to the ']' at 13, which gives "Integer" and the value "12".
						type = line.substring(end - (end-(key.length() + 2)), end);
						value = line.substring(end + 1);
						count++;
						
						if(type.equals("String"))
							setString(key, value);
						// A malformed number throws NumberFormatException, which is unchecked,
						// stops loading and propagates out of the constructor.
						if(type.equals("Integer"))
							setInt(key, Integer.parseInt(value));
						if(type.equals("Long"))
							setLong(key, Long.parseLong(value));
						if(type.equals("Double"))
							setDouble(key, Double.parseDouble(value));
						if(type.equals("Short"))
							setShort(key, Short.parseShort(value));
						if(type.equals("Byte"))
							setByte(key, Byte.parseByte(value));
						if(type.equals("Float"))
							setFloat(key, Float.parseFloat(value));
						// Lines naming any other type are read but not stored.
						if(type.equals("Boolean"))
							setBoolean(key, Boolean.parseBoolean(value));														
					}
				}
			}while(line!=null);		
			in.close();
			fr.close();
		}
	}
	
	public void save() throws FileNotFoundException, IOException{
		// Lines that load skipped are not in the map, so rewriting the file drops them; HashMap
		// iteration order also means the lines come out in no fixed order.
		if(file.exists())
			file.delete();
		FileWriter fw = new FileWriter(file);
		PrintWriter out = new PrintWriter(fw);
		Iterator<String> keys = values.keySet().iterator();
		while(keys.hasNext()){
			String key = keys.next();
			Object value = values.get(key);
			if(value instanceof String)
				out.println(key + "=[String]" + value);
			if(value instanceof Integer)
				out.println(key + "=[Integer]" + value);
			if(value instanceof Long)
				out.println(key + "=[Long]" + value);
			if(value instanceof Double)
				out.println(key + "=[Double]" + value);
			if(value instanceof Short)
				out.println(key + "=[Short]" + value);
			if(value instanceof Byte)
				out.println(key + "=[Byte]" + value);
			if(value instanceof Float)
				out.println(key + "=[Float]" + value);
			if(value instanceof Boolean)
				out.println(key + "=[Boolean]" + value);
					
		}
		out.close();
		fw.close();
	}
	
	/**
	 * A key holds one value of one type, so setting it through another setter replaces the old
	 * value, and get then returns the new boxed type.
	 */
	public void setString(String key, String value){
		values.remove(key);
		values.put(key, value);
	}
	
	public void setInt(String key, int value){
		values.remove(key);
		values.put(key, value);
	}
	
	public void setDouble(String key, double value){
		values.remove(key);
		values.put(key, value);
	}
	
	public void setFloat(String key, float value){
		values.remove(key);
		values.put(key, value);
	}
	
	public void setBoolean(String key, boolean value){
		values.remove(key);
		values.put(key, value);
	}

	public void setShort(String key, short value){
		values.remove(key);
		values.put(key, value);
	}
	
	public void setLong(String key, long value){
		values.remove(key);
		values.put(key, value);
	}

	public void setByte(String key, byte value){
		values.remove(key);
		values.put(key, value);
	}
	
	/**
	 * Returns the boxed object, for example an Integer for setInt or for a loaded [Integer] line,
	 * or null for an unknown key.
	 */
	public Object get(String key){
		return values.get(key);
	}
	
}
