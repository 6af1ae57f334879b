package com.talrolin.slib;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stores every value as a string in a private preferences file. Ints, longs and booleans are
 * written in base 29, least significant digit first, using characters from key. A leading "-"
 * marks a negative value.
 */
public class IGT_Preference
{
	private SharedPreferences scorePrefrence;
	private SharedPreferences.Editor scoreEditor;
	/*
	 * Initialize with 0 first up
	 */
	private int isNew = 0;
	private  String PrefName="scrPref";
	
	/**
	 * Receives the preferences after they were committed, so they can be backed up
	 */
	public interface PreferenceListener
	{
		void backup(SharedPreferences sp);
	
	}
	/**
	 * Static, so one listener is shared by all instances.
	 */
	private static PreferenceListener preferenceListener;
	/*
	 * Alphabet used for encoding & decoding purposes
	 */
	String key = "0123456789abcdefghijklmnopqrstuvwxyz";
	/**
	 * Initialize with default values
	 * @param Context of the caller
	 */
	public IGT_Preference(Context c)
	{
		 	PrefName="scrPref";
	
			isNew = 0;
			setPackageName(c);
	}
	/**
	 *  USE IT AT YOUR OWN RISK
	 * @param con
	 * @param prefName
	 */
	public IGT_Preference(Context con,String prefName)
	{
		PrefName=prefName;
		isNew=0;
		setPackageName(con);
	}
	private void setPackageName(Context con) {
		scorePrefrence = con.getSharedPreferences(PrefName, Context.MODE_PRIVATE);
		scoreEditor = scorePrefrence.edit();
		/**
		 * Determine whther preference already set or not
		 */
		if(scorePrefrence.getInt("Exist", -1)==-1)
		{

					// The "Exist" marker is written the first time the file is opened. Only the
					// instance that writes it reports getisNewlyInstalled as true.
					isNew=10;
					scoreEditor.putInt("Exist",110);
					scoreEditor.commit();

		}else{
			/*
			 * Otherwise Ensure it's firing only first time.....
			 */
			isNew=0;
		}
		
	}
	public  void removePreferenceValue(String key)
	{
		
		// Only staged; it takes effect on the next commit from a setter or commitEditor.
		scoreEditor.remove(key);
	}
	
	/**
	 * Encode int values for integers
	 * @param i
	 * @return
	 */
	
	private String customIntEncoding(int i){
		// Worked example: 100 gives 100%29=13 ("d"), leaving 3, so the result is "d3". -100 gives
		// "-d3" and 0 gives "0". The loop stops once the remainder is 29 or less, so a final 29 is
		// written as "t".
		String userid = "";		
		if(i<0){
			i = Math.abs(i);
			userid = "-";
		}
		
		if(i>=0){			
			
			do{
				int it = i%29;
				i=i/29;
				userid = userid+key.charAt(it);
			}while(i>29);
			if(i>0){
				userid = userid+key.charAt(i);
			}
			
		}
		return userid;
	}
	
	
	private String customLongEncoding(long lg)
	{
		String userid = "";		
		if(lg<0){
			lg = Math.abs(lg);
			userid = "-";
		}
		
		if(lg>=0){			
			
			do{
				int it = (int) (lg%29l);
				lg=lg/29l;
				userid = userid+key.charAt(it);
			}while(lg>29l);
			if(lg>0){
				userid = userid+key.charAt((int) lg);
			}
			
		}
		return userid;	
		
	}
	
	private long customLongDecoding(String s) {
		boolean isnegative = false;
		if(s.startsWith("-")){
			s= s.substring(1);
			isnegative = true;
		}
		int size = s.length();
		long ret= 0l;
		// Letters count from 10 at "a", and the character at position i is weighted 29^i. "d3"
		// decodes to 13 + 3*29 = 100.
		for (int i = 0; i < size; i++) {
			if(!Character.isDigit(s.charAt(i))){
				double dg = s.charAt(i)-'a'+10;
				ret = ret + (long) (dg*Math.pow(29, i));
			}else{
				double dg = Integer.parseInt(""+s.charAt(i));
				ret= (long) (ret + (long) (dg*Math.pow(29, i)));
			}
			
		}
	    return isnegative?-ret:ret;
	}
	
	
	private int customIntDecoding(String s) {

		boolean isnegative = false;
		if(s.startsWith("-")){
			s= s.substring(1);
			isnegative = true;
		}
		int size = s.length();
		int ret= 0;
		for (int i = 0; i < size; i++) {
			if(!Character.isDigit(s.charAt(i))){
				int dg = s.charAt(i)-'a'+10;
				ret = (int) (ret + (dg*Math.pow(29, i)));
			}else{
				double dg = Integer.parseInt(""+s.charAt(i));
				ret= (int) (ret + (dg*Math.pow(29, i)));
			}
			
		}
	    return isnegative?-ret:ret;
	}
	/**
	 * Set an integer value is only possible
	 * @param type
	 * @param i
	 */
	
	public void setInt(int type,int i,boolean commit)
	{		
		
		scoreEditor.putString("scr"+type,customIntEncoding(i));
		
		if(commit)
		{
			scoreEditor.commit();
		}
	}
	/**
	 * Set a string value is only possible
	 * @param type
	 * @param i
	 */
	public void setString(int type,String i,boolean commit)
	{		
		
		
		scoreEditor.putString("scr"+type,i.replaceAll("[^\\p{ASCII}]", "").trim());
		if(commit)
		{
			scoreEditor.commit();
		}
	}
	/**
	 * Commits pending changes and hands the preferences to the backup listener
	 */
	public void commitEditor()
	{		
		// Backup runs after the commit, so the listener sees the stored values.
		scoreEditor.commit();
		
		if(preferenceListener!=null)
		{
			preferenceListener.backup(scorePrefrence);
		}
	}

	/**
	 * Get an integer value is only possible
	 * @param type
	 * @param defval
	 * @param updateIt
	 * @return
	 */

	public int getInt(int type, int defval,boolean updateIt)
	{	
		// A missing key, or a stored value equal to "null" in any case, yields defval. defval is
		// then staged and committed only when updateIt is true.
		String s = scorePrefrence.getString("scr"+type, "Null");
		int i =defval;
		if(s.equalsIgnoreCase("Null"))
		{			
			
			scoreEditor.putString("scr"+type,customIntEncoding(defval));
			if(updateIt)
			{
				scoreEditor.commit();
			}
		}else
		{
			i=customIntDecoding(s);
		}
		
		return i;
	}
	/**
	 * To Judge whether the framework is newly installed or upgraded just now
	 * @return true if newly installed
	 */
	public boolean getisNewlyInstalled()
	{
		return (isNew==10);
	}
	/**
	 * Get an integer value is only possible
	 * @param type
	 * @param defval
	 * @param updateIt
	 * @return
	 */
	
	public int getInt(String type, int defval,boolean updateIt)
	{	
		String s = scorePrefrence.getString(type, "Null");
	
		int i =defval;
		if(s.equalsIgnoreCase("Null"))
		{			
			
			scoreEditor.putString(type,customIntEncoding(defval));
			if(updateIt)
			{
				scoreEditor.commit();
			}
		}else
		{
			i=customIntDecoding(s);
		}
		
		return i;
	}
	
	public long getLong(String type,long defval,boolean updateIt)
	{
		String s = scorePrefrence.getString(type, "Null");
		
		long i = defval;
		if(s.equalsIgnoreCase("Null"))
		{
			scoreEditor.putString(type,customLongEncoding(defval));
			if(updateIt)
			{
				scoreEditor.commit();
			}
			
		}
		else
		{
			i=customLongDecoding(s);
		}
		
		return i;
		
	}
	
	/**
	 * Get a String value is only possible
	 * @param type
	 * @param defval
	 * @param updateIt
	 * @return
	 */
	
	public String getString(String type, String defval,boolean updateIt)
	{	
		String s = scorePrefrence.getString(type, "Null");
		
		String i =defval;
		if(s.equalsIgnoreCase("Null"))
		{			
			
			scoreEditor.putString(type,defval.replaceAll("[^\\p{ASCII}]", "").trim());
			if(updateIt)
			{
				scoreEditor.commit();
			}
		}else
		{
			i=s.replaceAll("[^\\p{ASCII}]", "").trim();
		}
		return i;
	}
	/**
	 * Get a boolaen value
	 * @param type
	 * @param defval
	 * @param updateIt
	 * @return
	 */
	public boolean getBoolean(String type, boolean defval,boolean updateIt)
	{	
		String s = scorePrefrence.getString(type, "Null");
		
		boolean i =defval;
		if(s.equalsIgnoreCase("Null"))
		{			
			
			scoreEditor.putString(type,customIntEncoding(defval?1:0));
			if(updateIt)
			{
				scoreEditor.commit();
			}
		}else
		{
			// Only a decoded 1 reads as true.
			i=customIntDecoding(s)==1?true:false;
		}
	
		return i;
	}
	/**
	 * Set a int value is possible
	 * @param type
	 * @param i
	 * @param encrypted
	 */
	public void setInt(String type,int i,boolean encrypted)
	{		
		scoreEditor.putString(type,customIntEncoding(i));
		// The encrypted flag only decides whether to commit now. The value is encoded either way.
		if(encrypted)
		{
			scoreEditor.commit();
		}
	}
	public void setLong(String type,long lg,boolean encrypted)
	{
		scoreEditor.putString(type,customLongEncoding(lg));
		if(encrypted)
		{
			scoreEditor.commit();
		}
	}
	/**
	 * Set a String value is only possible
	 * @param type
	 * @param i
	 * @param encrypted
	 */
	public void setString(String type,String i,boolean encrypted)
	{		
		// Non-ASCII characters are removed and the result trimmed, so reads may differ from what
		// was passed.
		scoreEditor.putString(type,i.replaceAll("[^\\p{ASCII}]", "").trim());
		if(encrypted)
		{
			scoreEditor.commit();
		}
	}
	
	/**
	 * Set a bpolean value is only possible
	 * @param type
	 * @param b
	 * @param encrypted
	 */
	public void setBoolean(String type,boolean b,boolean encrypted)
	{		
		
		scoreEditor.putString(type,customIntEncoding(b?1:0));
		if(encrypted){
			scoreEditor.commit();
		}
	}

}
