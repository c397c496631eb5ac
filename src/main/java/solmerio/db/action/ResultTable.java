/*
 * Collects a result as five independent lists of strings (texts, flags, numbers, items and
 * labels), each filled in append order by its add method and read back as an array by its get
 * method. Getters convert on read: numbers are parsed to int, flags become booleans, and the rest
 * stay strings, so bad input only surfaces when a getter runs. A name tags the table and defaults
 * to "0".
 */
package solmerio.db.action;

import java.util.ArrayList;
import java.util.List;

public class ResultTable {
	
	private String name;
	/**
	 * The lists are raw and hold whatever the add methods pass, including null; each getter builds
	 * a fresh array, so callers cannot change the lists through it.
	 */
	private List texts = new ArrayList();
	private List flags = new ArrayList();
	private List numbers = new ArrayList();
	private List items = new ArrayList();
	private List labels = new ArrayList();
	
	public ResultTable() {
		this.name = "0";
	}
	
	public ResultTable(String name) {
		this.name = name;
	}
	
	public void addText(String text) {
		this.texts.add(text);
	}
	
	public void addFlag (String flag) {
		this.flags.add(flag);
	}
	
	public void addNumber(String number) {
		this.numbers.add(number);
	}
	
	public void addLabel(String label) {
		this.labels.add(label);
	}
	
	public void addItem(String item) {
		this.items.add(item);
	}
	
	public int getTextCount() {
		return this.texts.size();
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getName() {
		return this.name;
	}
	
	/**
	 * String.valueOf turns a null entry into the text "null", whereas getTexts calls toString and
	 * would throw on a null entry.
	 */
	public String [] getItems() {
		int len = items.size();
		String [] result = new String[len];
		for(int i = 0; i < len; i++) {
			result[i] = String.valueOf(items.get(i));
		}
		return result;
	}
	
	public String [] getLabels() {
		int len = labels.size();
		String [] result = new String[len];
		for(int i = 0; i < len; i++) {
			result[i] = String.valueOf(labels.get(i));
		}
		return result;
	}
	
	public String [] getTexts() {
		int len = texts.size();
		String [] result = new String[len];
		for(int i = 0; i < len; i++) {
			result[i] = texts.get(i).toString();
		}
		return result;
	}
	
	/**
	 * Each entry is parsed with Integer.parseInt, so "42" gives 42, but "4.2", "" or a null entry
	 * throws when this is called, not when the value was added.
	 */
	public int [] getNumbers() {
		int len = numbers.size();
		int [] result = new int[len];
		for(int i = 0; i < len; i++) {
			result[i] = Integer.parseInt(numbers.get(i).toString());
		}
		return result;
	}
	
	/**
	 * Only the exact lowercase text "false" yields false; "FALSE", "0" and "" all yield true, and
	 * a null entry throws.
	 */
	public boolean [] getFlags() {
		int len = flags.size();
		boolean [] result = new boolean[len];
		for(int i = 0; i < len; i++) {
			result[i] = !flags.get(i).toString().equals("false"); // to be true value should not be equal "false" string
		}
		return result;
	}
	
}
