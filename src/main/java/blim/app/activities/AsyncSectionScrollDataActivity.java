package blim.app.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.AbsListView;
import android.widget.ListView;

import blim.app.adapater.EntryAdapter;
import blim.app.datahelper.BaseDataHelper;
import blim.app.item.EntryItem;
import blim.app.item.Item;
import blim.app.item.SectionItem;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.http.client.ClientProtocolException;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

@SuppressLint("SimpleDateFormat")
/**
 * Diese Klasse lädt die Daten aus dem Webservice und handhabt das lazy loading,
 * die geladenen Daten werden mit Hilfe der ArrayAdapters angezeigt.
 * Diese Klasse besitzt keine eigene XML View, jede Klasse muss diese
 * vererben und deren Layout-View entsprechend dem Content anpassen.
 */
public class AsyncSectionScrollDataActivity extends AbstractActivity {

	/**
	 * ListView zum Anzeigen der Daten.
	 */
	ListView dataTable; 
	/**
	 * id der ListView Komponente   
	 */
	protected static int dataTableId; 
	/**
	 * Allgemeines Object wird von HeavyWorker befüllt
	 */
	public Object returningClass; 
	/**
	 * Object für das Zwischenspeichern
	 */
	public Object temp; 
	/**
	 * SOAP-Parameter
	 */
	public String SOAP_ACTION = ""; 
	public String OPERATION_NAME = ""; 
	public String WSDL_TARGET_NAMESPACE = ""; 
	public String SOAP_ADDRESS = "";  
	int _start;
	int _end;
	/**
	 * Wird verwendet wenn ein neues Datum im ParseVorgang auftritt, doNotAddSection wird auf true gesetzt, wenn das Datum nicht neu ist, um den Section Delimiter
	 * nicht immer wieder zum Adapter hinzuzufügen, sondern um nur zu EntryItems zu springen.
	 */
	boolean doNotAddSection = false;
	boolean loadMore = false; //LazyLoading
	boolean isRefreshing = false; //LazyLoading
	protected int selection = 0;
	public Date lastDate = null;//LazyLoading
	String oldLetter = null;//LazyLoading
	int last = 1;
	protected int sectionCounter;
	/**
	 * -1 means more rows may follow, 0 means the last request returned no data.
	 */
	int lastItemCount;
	
	public Boolean checkPremium; //ob die Daten für Premiumuser gefiltert werden sollen
	protected PropertyInfo[] properties;
	protected Class reflectionClass;
	protected String SectionName = ""; //Für die Section nach der gefiltert werden soll.
	protected String SectionType = null;
	protected boolean showSection = true;
	ArrayList<Item> dataList = null;
	/**
	 * first Start
	 */
	@Override
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	 public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);

		 // A subclass can set checkPremium before calling super.onCreate; otherwise it defaults to
		 // true.
		 if(checkPremium == null)
			checkPremium = true;
		// The one-argument constructor sets _start to 0, so the first run loads rows 0 to 20.
		new HeavyWorker(getApplicationContext()).execute();
	}

	int nextStart=0;
	public void getData() throws NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException, InstantiationException
	{
		try {
			oldLetter = null;
			dataList = getDataAndParse(0,20);
			nextStart = 20;
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			
			e.printStackTrace();
		} catch (IOException e) {
			
			e.printStackTrace();
		}
	}
	public void getData(int start, int end) throws ClientProtocolException, IllegalArgumentException, IOException, NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException
	{
		try {
			
			Log.v("CityguideLog", "start=" + start);
			Log.v("CityguideLog", "end=" + end);
			// dataList must already hold the first page, which getData() sets.
			dataList.addAll(getDataAndParse(start,end)); //Daten werden hinzugefügt
			// nextStart advances by the page length: 20 becomes 40 after a page of 20.
			nextStart += end;//Start wird auf den nächsten Bereich gesetzt
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}

	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	/**
	 * Runs on the worker thread; properties, reflectionClass and the SOAP fields must be set
	 * beforehand. Returns the rows, with SectionItem headers before each new section.
	 */
	@SuppressWarnings("deprecation")
	/**
	 * Aufrufen des Webservices
	 */
	public ArrayList<Item> getDataAndParse (int start, int end) throws ParseException, ClientProtocolException, IOException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException, InstantiationException
	{
	    SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE,OPERATION_NAME);
		for (PropertyInfo info : properties) {//Properties zu Request hinzufügen.
			try {
				PropertyInfo pi = new PropertyInfo();
				pi.setName(info.getName());
				pi.setValue(info.getValue());
				// The template values of "start" and "length" are replaced by the paging
				// arguments; every other property is sent as configured.
				if ("start".equals(info.getName())) 
					pi.setValue(start);
				if ("length".equals(info.getName())) 
					pi.setValue(end);
				// The type comes from the template value, so a property with a null value throws
				// here and is skipped by the catch below.
				pi.setType(info.getValue().getClass());
				request.addProperty(pi);
			}
			catch(Exception e)
			{
				//Fehlerhafte Property wird übersprungen.
			}
		}
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope( SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS);
		try {
			// Transport errors are only logged; getResponse then fails or returns null and the
			// no-data branch is taken.
			androidHttpTransport.call(SOAP_ACTION, envelope);
		} catch (IOException e) {
			
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			
			e.printStackTrace();
		}
		SoapObject result = null;
		try
		{
			result = (SoapObject) envelope.getResponse();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		Date oldDate = null;
		Date d = null;
		String letter = "";
		SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy");
		// Formatting to dd.MM.yyyy and parsing it back drops the time of day, so currentDate is
		// today at midnight.
		Date currentDate = new SimpleDateFormat("dd.MM.yyyy",Locale.GERMANY).parse(df.format(new Date()));
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.setTime(currentDate);
		tomorrow.add(Calendar.DATE, 1);
		int processed = 0;
		BaseDataHelper helper = new BaseDataHelper();
		String language = helper.getLanguage(this.getBaseContext());
		// A response with at most one property is treated as having no data.
		if(result != null && result.getPropertyCount() > 1 )//Abfrage ob eine Antwort überhaupt vorhanden ist.
		{
			ArrayList<Item> items = new ArrayList<Item>();
			
			for (int i =0; i<result.getPropertyCount() ;i++)
			{
				processed++;
				SoapObject pii = (SoapObject) result.getProperty(i);
	
				if(showSection == true)//Soll eine Section gezeigt werden?
				{
					if(SectionType.equals("Date")) //Abfrage nach der Art der Section, z.B. Datum, Alphabet
					{
						String dtString = pii.getProperty(SectionName).toString();//Falls die property als Datum vorhanden ist:
						dtString = dtString.replace("T", " ");//Standardformat -> bessere Ablesbarkeit wenn T zu " "
						d = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss",Locale.GERMANY).parse(dtString);//Umformatieren
						dtString = df.format(d);
						d = df.parse(dtString);//Nur der Tag zählt, die Uhrzeit fällt weg.
						// A section header is only considered when the date differs from the
						// previous row, so this relies on the service returning rows sorted by the
						// section property.
						if( oldDate == null || !oldDate.equals(d) ) {//gibt es das Datum schon? Wenn es das SectionElement schon gibt, nehme das alte..
							// lastDate holds the last row's date from the previous page, so a page
							// that continues the same day does not repeat that day's header.
							if(lastDate != null && d.equals(lastDate))
								doNotAddSection = true;
							else
								doNotAddSection = false;
							if(currentDate.equals(d))//Heute
							{
								if(!doNotAddSection)
								{
									if(language.equalsIgnoreCase("en"))
										items.add(new SectionItem("Today, " + dtString ));
									else
										items.add(new SectionItem("Heute, " + dtString ));
									sectionCounter++;
								}
							}
							else if(d.equals(tomorrow.getTime())) //Morgen
							{
								if(!doNotAddSection)
								{	
									sectionCounter++;
									if(language.equalsIgnoreCase("en"))
										items.add(new SectionItem("Tomorrow, " + dtString));
									else
										items.add(new SectionItem("Morgen, " + dtString));
								}
							}
							else if(!doNotAddSection)
							{		
								sectionCounter++;
								if(language.equalsIgnoreCase("en"))
									items.add(new SectionItem(helper.getWeekDayNameEnglish(d.getDay()) + ", " + dtString));
								else
									items.add(new SectionItem(helper.getWeekDayNameGerman(d.getDay()) + ", " + dtString));
							}
						}
					}
					if(SectionType.equals("Letter"))//Wenn nicht nach Datum sortiert sondern nach Buchstaben:
					{
						// The first character of the section property is the header, so an empty
						// value throws StringIndexOutOfBoundsException.
						letter = pii.getProperty(SectionName).toString().substring(0, 1);// Nur der erste Buchstabe
						if(oldLetter == null || !oldLetter.equals(letter)) {
							items.add(new SectionItem(letter)); 
						}
					}
				}
				/**
				 * Neues Objekt der Datenklasse per Reflection erzeugen und befüllen.
				 */
				Class<?> dataClass = reflectionClass;
				Object item = dataClass.newInstance();
				
				for (int p= 0; p  < pii.getPropertyCount();p++) // Get all Properties
				{
					PropertyInfo tempPI = new PropertyInfo();
					pii.getPropertyInfo(p,tempPI);
					String methodName = "set" + tempPI.getName();
					Class<?>[] parameterTypes = new Class[1];
					parameterTypes[0] = String.class;
					Object o = tempPI.getValue().toString();
					
					if(tryParseDate(tempPI.getValue().toString()))
							parameterTypes[0] =Date.class;
					if(tryParseInt(tempPI.getValue().toString()))
						parameterTypes[0] = Integer.class;
					// Later checks override earlier ones, so the last matching type wins: "42"
					// passes the int, double and long tests and ends as long.class, while "3,5"
					// only passes the double test after the comma becomes a dot.
					if(tryParseDouble(tempPI.getValue().toString().replace(",", ".")))
						parameterTypes[0] = Double.class;
					if(tryParseLong(tempPI.getValue().toString()))
						parameterTypes[0] = long.class;
					/**
					 * Gibt es keinen passenden Setter, wird der String-Setter verwendet.
					 */
					
					Method m = null;
	                 try {
	                	 // If the data class has no setter for the detected type, an int value
	                	 // tries an Integer setter, then the String setter is used; if that is
	                	 // missing too, the NoSuchMethodException leaves getDataAndParse.
	                	 m = dataClass.getMethod(methodName, parameterTypes);
					} catch(NoSuchMethodException nsme) {
						parameterTypes[0] = tryParseInt(tempPI.getValue().toString()) ? Integer.class : String.class;
						try {
							m = dataClass.getMethod(methodName, parameterTypes);
						} catch(NoSuchMethodException nsme2) {
							parameterTypes[0] = String.class;
							m = dataClass.getMethod(methodName, parameterTypes);
						}
					}
					try {
						Type[] parameters = m.getParameterTypes();	
						m.setAccessible(true);
						// The value is converted to the setter's actual parameter type, which may
						// be String after the fallback above.
						if(parameters[0] == String.class)
							o = tempPI.getValue().toString();
						if(parameters[0] == Integer.class)
							o = Integer.parseInt(tempPI.getValue().toString());
						if(parameters[0] == Double.class)
							o = Double.parseDouble(tempPI.getValue().toString().replace(",", "."));
						if(parameters[0] == long.class)
							o = Long.parseLong(tempPI.getValue().toString());
						if(parameters[0] == Date.class)
							o = new Date(Date.parse(tempPI.getValue().toString()));
						m.invoke(item, o);
						 
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
					catch (InvocationTargetException e) {
						e.printStackTrace();
					}
				} 
	            /**
	             Hier wird versucht die EntryItems zu befüllen, dabei wird mit Reflection
	             versucht immer die entsprechenden Interface Methoden bei unterschiedlichen Klassen zu verwenden.
	             Wichtig dabei ist nur, dass die GetMethoden auch genutzt werden.
	            **/
	            Method mTitel = null;
	            try {
					mTitel =  dataClass.getMethod("getTitle");
				} catch (NoSuchMethodException e1) {
				}
	            Object title = null;
				try {
					mTitel.setAccessible(true);
					title =  mTitel.invoke(item);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// Subline Item:
				Method mSubline = null;
                try {
                	mSubline = dataClass.getMethod("getSubline");
                } catch(NoSuchMethodException nsme) {
                }
				Object subline = null;
				try {
					mSubline.setAccessible(true);
					subline = mSubline.invoke(item);
				} catch (Exception e) {
					e.printStackTrace();
				}
				//Bild
				Method mImage = null;
                try {
                	mImage = dataClass.getMethod("getImage");
                } catch(NoSuchMethodException nsme) {
                }
                Object image = null;
				try {
					mImage.setAccessible(true);
					image =  mImage.invoke(item);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				 //ID
				Method mId = null;
                try {
                	mId = dataClass.getMethod("getID");
                } catch(NoSuchMethodException nsme) {
                }
                Object idValue = null;
				try {
					mId.setAccessible(true);
					idValue =  mId.invoke(item);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				//VenueType
				Method mType = null;
                try {
                	mType = dataClass.getMethod("getType");
                } catch(NoSuchMethodException nsme) {
                }
                Object typeValue = null;
				try {
					mType.setAccessible(true);
					typeValue =  mType.invoke(item);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				//AdditionalData
				Method mAddData = null;
                try {
                	mAddData = dataClass.getMethod("getAdditionalData");
                } catch(NoSuchMethodException nsme) {
                	
                }
                Object rawAddData = null;
				try {
					mAddData.setAccessible(true);
					rawAddData =  mAddData.invoke(item);
				} catch (Exception e) {
					e.printStackTrace();
				}
			
				String addData = "";
				if(rawAddData == null || rawAddData.toString().equals(""))
				{
					
				}
				else
				{
					addData = rawAddData.toString();
				}
			
			  	//miSpecial
				Method miSpecial = null;
                try {
                	miSpecial = dataClass.getMethod("getIsSpecial");
                } catch(NoSuchMethodException nsme) {
                }
                Object rawIsSpecial = null;
				try {
					miSpecial.setAccessible(true);
					rawIsSpecial =  miSpecial.invoke(item);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Every getter read above must exist on reflectionClass and return non-null,
				// because title, subline, image, ID and type are dereferenced without a check. A
				// missing isSpecial counts as not special.
				Boolean isSpecial = String.valueOf(rawIsSpecial).equalsIgnoreCase("true");
				// realSpecial keeps the service's flag, while isSpecial is cleared when premium
				// filtering is off.
				Boolean realSpecial = isSpecial;
				
				if(!checkPremium)//Prüfen ob Elemente für Premiumuser gefiltert werden sollen.
					isSpecial = false;
				
				// The ID must parse as an int, or NumberFormatException leaves this method.
				items.add(new EntryItem(title.toString(), subline.toString(),image.toString(), Integer.parseInt(idValue.toString()), typeValue.toString(), isSpecial, realSpecial, addData));
						
					//Abfrage nach Section-Typ, falls Section-Typ Date ist, dann wird oldDate auf den neuen Date gesetzt
					//Dies geht auch nur mit sortierten Daten.
					if(SectionType.equals("Date"))
					{	
						oldDate = d;
						// The last row's date becomes lastDate for the header check on the next
						// page.
						if(i == result.getPropertyCount()-1)//Der letzte Datensatz
							lastDate = d;
					}
					if(SectionType.equals("Letter"))//Für die Buchstaben-Sections
						oldLetter = letter;
				
					temp = item;
			}
			// processed is positive whenever the loop ran, so lastItemCount is -1 after any page
			// with rows; onScroll only loads more while it is -1.
			if(processed == 0)
				lastItemCount = items.size();	
			else
				lastItemCount = -1;				
			return items;
		}
		else//Keine Daten vorhanden.
		{
			// lastItemCount 0 stops further lazy loading. Only the first page gets the placeholder
			// entry with id -1; a later page adds nothing to the rows already shown.
			lastItemCount = 0;
			ArrayList<Item> items = new ArrayList<Item>();
			if(start == 0)
				items.add(new EntryItem("Keine Daten vorhanden.", "", "", -1, null, false,false, ""));		
			return items;
		}
	}
	/**
	 * Lädt die Daten im Hintergrund.
	 */
	public class HeavyWorker extends AsyncTask<String, Context, Void> {
		
		private ProgressDialog progressDialog;

		public HeavyWorker(Context context) {
			_start = 0;
			progressDialog = new ProgressDialog(AsyncSectionScrollDataActivity.this);
			progressDialog.setCancelable(false);
			progressDialog.setMessage("Daten werden geladen...");
			progressDialog.setTitle("Einen Moment.");
			progressDialog.setIndeterminate(true);
		}
		public HeavyWorker(Context context, int start, int end) {
		_start = start;
		_end = end;	
		progressDialog = new ProgressDialog(AsyncSectionScrollDataActivity.this);
		progressDialog.setCancelable(false);
		progressDialog.setMessage("Daten werden geladen...");
		progressDialog.setTitle("Einen Moment.");
		progressDialog.setIndeterminate(true);
	}

		@Override
		protected void onPreExecute() {
			
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(String... params) {
			try {
				// After the first page, a request with nextStart 20 is sent as start 20 and length
				// 20.
				if(_start > 0)
					getData(_start,_end);
				else
					getData();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
				// dataTableId must be set by the subclass before the first load finishes.
				dataTable = (ListView) findViewById(dataTableId);//id wird aus der abgeleiteten Klasse gesetzt.
				/**
				 * LazyLoading auslösen
				 */
				dataTable.setOnScrollListener(new AbsListView.OnScrollListener() {
					
					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
						System.out.println("Changed" + scrollState + view.getScrollY());
					}
					
					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {
				
						if(totalItemCount == 0)
						{
							
						}
						else
						{
							// Loads more when the last visible row reaches the end and at least 20
							// rows are shown; section headers count toward totalItemCount.
							loadMore =  (firstVisibleItem + visibleItemCount)>=totalItemCount && totalItemCount>=20;
						}
						// isRefreshing keeps repeated scroll events from starting several workers;
						// it is reset when the worker's dialog is dismissed.
						if(loadMore && !isRefreshing && lastItemCount == -1)
						{
								isRefreshing = true;
								// Remembered so the list can scroll back to this position after
								// the new adapter replaces the old one.
								selection = totalItemCount;
								new HeavyWorker(getApplicationContext(),nextStart,20).execute();
						}
						
						
					}
				});
				if (dataList != null) {
					last = 1;
					// The adapter is rebuilt over the whole dataList after every page.
					EntryAdapter evAdapter = new EntryAdapter(AsyncSectionScrollDataActivity.this, dataList);
					if (evAdapter != null)
						dataTable.setAdapter(evAdapter);
				} else {
					AlertDialog.Builder alert = new AlertDialog.Builder(
							AsyncSectionScrollDataActivity.this);
					alert.setTitle("Keine Daten gefunden");
					alert.setMessage("Es wurden keine Daten fürr  gefunden. Es werden Daten alle geladen.");
					alert.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							});

					alert.show(); // Anzeigen
				}
				if (progressDialog != null && progressDialog.isShowing()){
					progressDialog.dismiss();
					isRefreshing = false;
					
					if(dataList == null)
						{
							// Allows exactly one retry when no data arrived; last is set back to 1
							// once a load brings data.
							if(last != 0)//Daten ein letztes Mal laden:
							{
								new HeavyWorker(getApplicationContext()).execute();
								last = 0;
							}
						}
					dataTable.setSelection(selection);	
					}
				// returningClass is the last item built by reflection, or null if none was parsed.
				returningClass = temp;
				getObject();
		
		}
	}

	public Object getObject() {
		return returningClass;
	}
	/**
	 * Orientation Änderung beachten
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
		else;

		if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO);
		else;
	}

	boolean tryParseInt(String value)  
	{  
	     try  
	     {  
	         Integer.parseInt(value);  
	         return true;  
	      } catch(NumberFormatException e)  
	      {  
	         return false;  
	      }  
	}  
	boolean tryParseLong(String value)  
	{  
	     try  
	     {  
	         Long.parseLong(value);  
	         return true;  
	      } catch(NumberFormatException e)  
	      {  
	         return false;  
	      }  
	}  
	boolean tryParseDouble(String value)  
	{  
	     try  
	     {  
	         Double.parseDouble(value);  
	         return true;  
	      } catch(NumberFormatException e)  
	      {  
	         return false;  
	      }  
	}  
	/**
	 * Date.parse throws IllegalArgumentException on unparseable text, so every exception counts as
	 * "not a date".
	 */
	boolean tryParseDate(String value)  
	{  
	     try  
	     {  
	         Date.parse(value);  
	         return true;  
	      } catch(Exception e)  
	      {  
	         return false;  
	      }  
	}  
}
