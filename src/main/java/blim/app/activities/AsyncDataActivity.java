/*
 * Activity base that loads a list over SOAP on a background task, turns each returned record into
 * an object of reflectionClass through its setters, and shows the records as rows in the ListView
 * with id dataTableId. A subclass fills the SOAP fields, properties, reflectionClass and
 * dataTableId, then calls call(). HeavyWorker runs getData, which stores the rows from
 * getDataAndParse in dataList, and onPostExecute binds them to an EntryAdapter. The last record
 * object built is kept in temp and handed to returningClass once the rows are shown.
 */
package blim.app.activities;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.widget.ListView;

import blim.app.adapater.EntryAdapter;
import blim.app.item.EntryItem;
import blim.app.item.Item;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.client.ClientProtocolException;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

@SuppressWarnings({"unchecked"})
public class AsyncDataActivity  extends AbstractActivity {

    // Add resourc IDs for your layout
    public static int dataTableId;

    // Member Data
    public ListView dataTable;
    // Type of the record objects; it needs a public no-argument constructor and public set/get
    // methods named after the response fields.
    public Class reflectionClass;
    public String headerLabel;
    // When false, rows get isSpecial false while the server value still goes in as realSpecial.
    public Boolean checkPremium;

    // WebService Data
    public String SOAP_ACTION = "";
    public String OPERATION_NAME = "";
    public String WSDL_TARGET_NAMESPACE = "";
    public String SOAP_ADDRESS = "";
    // Request parameters; this must be non-null before call(), since getDataAndParse loops over it
    // directly.
    public PropertyInfo[] properties;

    // Lists
    ArrayList<Item> dataList = null;

    @Override
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);

       // Defaults to true only when unset, so a subclass that assigned false before super.onCreate
       // keeps its value.
       if(checkPremium == null) {
           checkPremium = true;
       }
    }


    // Starts a new background load each time it is called; every field the load relies on must
    // already be set.
    public void call() {
        if(getApplicationContext() != null)
            new HeavyWorker(getApplicationContext()).execute();
    }

    public class HeavyWorker extends AsyncTask<String, Context, Void> {

        private ProgressDialog progressDialog;

        /**
         * Constructor
         *
         * @param context
         */
        public HeavyWorker(Context context) {

            if(AsyncDataActivity.this != null)
            {
                // The dialog is built on the activity itself; the context argument is not used.
                progressDialog = new ProgressDialog(AsyncDataActivity.this);
                progressDialog.setCancelable(false);
                progressDialog.setMessage("Daten werden geladen...");
                progressDialog.setTitle("Einen Moment.");
                progressDialog.setIndeterminate(true);
            }

        }

        @Override
        protected void onPreExecute() {
            // The dialog is not shown once the activity is finishing.
            if (progressDialog != null && !AsyncDataActivity.this.isFinishing()) {
                progressDialog.show();
            }
        }

        @Override
        protected Void doInBackground(String... params) {
          try {
              // Runs off the UI thread; reflection errors are only printed, and dataList keeps the
              // value it had before.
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
          }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread, so the view lookup and adapter binding happen here and not in
            // doInBackground.
            dataTable = (ListView)findViewById(dataTableId);

            EntryAdapter evAdapter = new EntryAdapter(AsyncDataActivity.this,dataList);
            dataTable.setAdapter(evAdapter);

          if (progressDialog != null && progressDialog.isShowing() && progressDialog.getContext() != null) {
              progressDialog.dismiss();
          }

          // Publishes the last record object built during parsing, which getObject returns.
          returningClass = temp;
            getObject();
        }

    }

       // Set Data
       public void getData()  throws NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException, InstantiationException {
           try
           {
              // Network and parse errors are printed, and dataList keeps its previous value.
              dataList = getDataAndParse();
           }catch(ParseException e)
           {
               e.printStackTrace();
           }catch(ClientProtocolException e)
           {
               e.printStackTrace();
           }catch(IOException e)
           {
               e.printStackTrace();
           }
    };

    // Only delegates, so the splash check in AbstractActivity still runs for this activity.
    @Override
    public void onResume() {
        super.onResume();
    }

    // Builds the request, calls the service and maps each child of the response to a row. When no
    // response object arrives, one placeholder row with id -1 is returned instead.
    public ArrayList<Item> getDataAndParse()
    throws ParseException, ClientProtocolException, IOException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException, InstantiationException {
        // Parse XML in Objecte
        SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME);

          // Set default values
        for (PropertyInfo p: properties)
        {
            try
            {
                // Each property is copied, with its type taken from the class of its value; a
                // property whose value is null fails here and is left out of the request.
                PropertyInfo pi = new PropertyInfo();
                pi.setName(p.getName());
                pi.setValue(p.getValue());
                pi.setType(p.getValue().getClass());
                request.addProperty(pi);
            }catch(Exception e){}
        }

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true; // webservice in .NET requires this option true
        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS);
        try {
            // Transport failures are only printed, and parsing goes on with whatever the envelope
            // holds.
            androidHttpTransport.call(SOAP_ACTION, envelope);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }

        SoapObject result = null;
        SoapObject pii = null;

        try
        {
            // A response that is not a SoapObject, or no response at all, leaves result null.
            result = (SoapObject) envelope.getResponse();
        } catch (Exception e) {
            e.printStackTrace();
        }

        ArrayList<Item> items = new ArrayList<Item>();

        if(result != null)
        {
            Class c = null;

            // Each top-level property is one record and must itself be a SoapObject whose children
            // are the fields of that record.
            for(int i = 0; i < result.getPropertyCount(); i++)
            {

                pii = (SoapObject) result.getProperty(i);

                // Set Data
                Object item = null;
                c = reflectionClass;
                // A fresh record object for each row, created through the public no-argument
                // constructor.
                item = c.newInstance();

                for(int j = 0; j < pii.getPropertyCount(); j++)
                {
                    PropertyInfo tempPI = new PropertyInfo();
                    pii.getPropertyInfo(j, tempPI);

                    Method m;
                    // The field name is used with its case unchanged, so a field named Title maps
                    // to setTitle.
                    String methodName = "set" + tempPI.getName();
                    Class[] paramTypes = new Class[1];
                    paramTypes[0] = String.class;
                    Object o = tempPI.getValue().toString();

                    // The guesses run in order and each later match overwrites the earlier one, so
                    // the last match wins. For example, "42" passes the int, double and long
                    // checks and ends as long.class, while "3,5" is read as "3.5" and ends as
                    // Double.class. tryParseBool accepts any text, so a value that matches no
                    // other check is tried as Boolean.
                    if(tryParseBool(tempPI.getValue().toString()))
                        paramTypes[0] = Boolean.class;

                    if(tryParseDate(tempPI.getValue().toString()))
                        paramTypes[0] = Date.class;

                    if(tryParseInt(tempPI.getValue().toString()))
                        paramTypes[0] = Integer.class;

                    if(tryParseDouble(tempPI.getValue().toString().replace(",",".")))
                        paramTypes[0] = Double.class;

                    if(tryParseLong(tempPI.getValue().toString()))
                        paramTypes[0] = long.class;

                    // With no setter for the guessed type, an int value tries an Integer setter, then
                    // a String setter is tried; if that is missing too, the exception leaves this
                    // method and the whole load is dropped.
                    try {
                        m = c.getMethod(methodName, paramTypes);
                    } catch (NoSuchMethodException e) {
                        paramTypes[0] = tryParseInt(tempPI.getValue().toString()) ? Integer.class : String.class;
                        try {
                            m = c.getMethod(methodName, paramTypes);
                        } catch (NoSuchMethodException e2) {
                            paramTypes[0] = String.class;
                            m = c.getMethod(methodName, paramTypes);
                        }
                    }
                    // Invoke the method!
                    try {
                        // The conversion follows the parameter type of the setter actually found,
                        // not the guess. For example, "42" with only setCount(Integer) present is
                        // passed as Integer 42.
                        Type[] parameters = m.getParameterTypes();
                        m.setAccessible(true);

                        if(parameters[0] == Boolean.class)
                            o  = Boolean.parseBoolean(tempPI.getValue().toString());

                        if(parameters[0] == String.class)
                            o  = tempPI.getValue().toString();

                        if(parameters[0] == Integer.class)
                            o  = Integer.parseInt(tempPI.getValue().toString());

                        if(parameters[0] == Double.class)
                            o  = Double.parseDouble(tempPI.getValue().toString().replace(",","."));

                        if(parameters[0] == long.class)
                            o  = Long.parseLong(tempPI.getValue().toString());

                        if(parameters[0] == Date.class)
                            o =  new Date(Date.parse(tempPI.getValue().toString()));

                        // Access errors and exceptions thrown inside the setter are printed, and
                        // the remaining fields are still set.
                        m.invoke(item, o);

                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }

                }

                // Each getter is looked up by a fixed name. When a getter is missing, its Method
                // stays null, the invoke below throws and is printed, and the value stays null.
                Method mTitel = null;
                try {
                    mTitel = c.getMethod("getTitle");
                }catch (NoSuchMethodException e) {
                }

                Object title = null;

                try {
                    mTitel.setAccessible(true);
                    title = mTitel.invoke(item);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Method mSubline = null;
                try {
                    mSubline = c.getMethod("getSubline");
                }catch (NoSuchMethodException e) {
                }

                Object subline = null;

                try {
                    mSubline.setAccessible(true);
                    subline = mSubline.invoke(item);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Method mImage = null;
                try {
                    mImage = c.getMethod("getImage");
                }catch (NoSuchMethodException e) {
                }

                Object image = null;

                try {
                    mImage.setAccessible(true);
                    image = mImage.invoke(item);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Method mId = null;
                try {
                    mId = c.getMethod("getID");
                }catch (NoSuchMethodException e) {
                }

                Object idValue = null;

                try {
                    mId.setAccessible(true);
                    idValue = mId.invoke(item);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Method mType = null;
                try {
                    mType = c.getMethod("getType");
                }catch (NoSuchMethodException e) {
                }

                Object typeValue = null;

                try {
                    mType.setAccessible(true);
                    typeValue = mType.invoke(item);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Method mAddData = null;
                try {
                    mAddData = c.getMethod("getAdditionalData");
                }catch (NoSuchMethodException e) {
                }

                Object rawAddData = null;

                String addData = "";

                try {
                    mAddData.setAccessible(true);
                    rawAddData = mAddData.invoke(item);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // An additional value that is empty or missing stays "".
                if(rawAddData != null && !rawAddData.toString().equals(""))
                {
                    addData = rawAddData.toString();
                }

                Method miSpecial = null;
                try {
                    miSpecial = c.getMethod("getIsSpecial");
                }catch (NoSuchMethodException e) {
                }

                Object rawIsSpecial = null;
                Boolean isSpecial;

                try {
                    miSpecial.setAccessible(true);
                    rawIsSpecial = miSpecial.invoke(item);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // realSpecial keeps the server value, while isSpecial is cleared when checkPremium
                // is false. A missing value counts as not special.
                isSpecial = String.valueOf(rawIsSpecial).equalsIgnoreCase("true");

                Boolean realSpecial = isSpecial;

                if(!checkPremium)
                    isSpecial = false;

                try
                {
                    // A null title, subline, image, id or type, or an id that is not an integer,
                    // makes this throw; the message is printed and the record is left out.
                    items.add(new EntryItem(title.toString(),subline.toString(),image.toString(),Integer.parseInt(idValue.toString()), typeValue.toString(), isSpecial, realSpecial, addData));
                }
                catch(Exception e){
                    System.out.println(e.getMessage());
                }
                // Overwritten for every record, so after the loop it holds the last one.
                temp = item;
            }

        } else {
            // Placeholder row used when result is null.
            items.add(new EntryItem("Keine Daten vorhanden.","","",-1, null, false, false, ""));
        }

        return items;
    }

    public Object temp = null;
    public Object returningClass;

    // Returns the object published by onPostExecute; it is null before the first load completes.
    public Object getObject()
    {
        return returningClass;
    }

    // These helpers report whether a value parses and discard the parsed result.
    boolean tryParseInt(String value) {
        try {
            Integer.parseInt(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    boolean tryParseLong(String value) {
        try {
            Long.parseLong(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    boolean tryParseDouble(String value) {
        try {
            Double.parseDouble(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    // Uses the lenient Date.parse; any exception, not only a format error, counts as not a date.
    boolean tryParseDate(String value) {
        try {
            Date.parse(value);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    boolean tryParseBool(String value) {
        try {
            // Boolean.parseBoolean never throws, so this returns true for every input, null
            // included.
            Boolean.parseBoolean(value);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if(newConfig.orientation!= Configuration.ORIENTATION_LANDSCAPE)
        {
            int orientation = newConfig.orientation;
        }

        if(newConfig.hardKeyboardHidden!= Configuration.HARDKEYBOARDHIDDEN_NO)
        {
            int hardKeyboardHidden = newConfig.hardKeyboardHidden;
        }

    }
}
