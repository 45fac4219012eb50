/*
 * Keeps each user's chart settings (symbol, granularity, chart type), indicator list and
 * per-symbol drawing objects in the app database, keyed by platform code and username. It also
 * moves older SharedPreferences chart settings into that store. Every getter and setter goes
 * through getChartConfigInstance, which returns the chart for a sequence or creates and saves a
 * default one, so there is always a row to attach data to. Indicators are tied to the sequence-1
 * chart's id and stored with ObjectSerializer; drawing objects are stored as Jackson JSON arrays.
 * importChartPreferences reads qualified keys (base + chart qualifier + "|" + username) or bare
 * older keys, saves the result, then removes those keys.
 */
package com.solnofen.fxtrade.lib.candlesui;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.util.Log;
import android.util.SparseArray;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.solnofen.fxtrade.lib.ChartApplication;
import com.solnofen.fxtrade.lib.R;
import com.solnofen.fxtrade.lib.appdao.ChartDrawingObject;
import com.solnofen.fxtrade.lib.appdao.ChartIndicator;
import com.solnofen.fxtrade.lib.appdao.ChartInstance;
import com.solnofen.fxtrade.lib.appdao.QuoteInstrument;
import com.solnofen.fxtrade.lib.graphs.ChartPoint;
import com.solnofen.fxtrade.lib.graphs.DrawingObject;
import com.solnofen.fxtrade.lib.graphs.Indicator;
import com.solnofen.fxtrade.lib.util.ObjectSerializer;
import com.solnofen.fxtrade.sdk.Granularity;
import com.solnofen.fxtrade.sdk.FxAccount;
import com.solnofen.fxtrade.sdk.dao.FxDatabaseHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ChartPersistence {
  /**
   * Prefix of drawing-object preference keys. The text between this prefix and the first "0" after
   * it is taken as the symbol the drawings belong to.
   */
  public static final String DRAWING_OBJECT_KEY_5X = "drawingObjects";

  /**
   * Platform codes are stored with each chart, so trade and practice charts for the same username
   * stay separate.
   */
  private static final String PLATFORM_TRADE = "T";

  private static final String PLATFORM_PRACTICE = "P";

  private static final String TAG = "CombinedChartComponents";

  /**
   * Fallback symbols in priority order: findDefaultMatch returns the first of these that appears
   * in the account's instrument list.
   */
  private static final String[] sDefaultSymbols3x = {
          "AUD/USD", "AU200/AUD",
          "EUR/USD", "GBP/USD", "DE30/EUR",
          "XAU/USD", "XAG/USD", "US30/USD",
          "USD/JPY", "WTICO/USD"};

  /**
   * Bare chart-type key, read only when no qualified CHART_TYPE key is found.
   */
  public static final String CHART_TYPE_3X = "CHART_TYPE0";

  // Is NOT prepended
  public static final String CHART_INSTRUMENT_3X ="lastCandlesSymbolInCharts";

  public static final String CHART_TYPE_5X = "CHART_TYPE";

  public static final String CHART_GRANULARITY_5X = "CHART_GRANULARITY";

  public static final String CHART_INSTRUMENT_5X = "CHART_INSTRUMENT";

  /**
   * Qualifiers tried in this order by findPreferredChartKey, so a key under the first one wins
   * over the others. The first two are resource ids turned into strings.
   */
  static private final String sChartQualifiers[] = {
          String.valueOf(R.id.chartId1),
          String.valueOf(R.id.chartId2),
          "1"
  };
  /**
   * Indicator base key. It is read both qualified and bare.
   */
  public static final String INDICATORS_5X = "indicators";

  /**
   * Supplies the database, platform flag and username, which are read again on every call.
   */
  private final ChartApplication mApp;
  /**
   * Reused for all drawing-object JSON writes and reads.
   */
  private ObjectMapper mapper;

  public ChartPersistence(ChartApplication app) {
    mApp = app;
    mapper = new ObjectMapper();
  }



  /**
   * Loads every chart for this platform and user, then searches them by sequence.
   */
  @NonNull
  public static ChartInstance getChartConfigInstance(FxDatabaseHelper db,
                                                     boolean isTradePlatform, String username, int chartSequence) {
    // When no chart has this sequence, a default chart is created and saved, and that default
    // has the sequence that was asked for.
    ChartInstance[] chartConfigs = ChartInstance.getChartsByUser(
            db, getPlatformCode(isTradePlatform), username);

    ChartInstance configInstance = getChartConfig(chartConfigs, chartSequence);
    if (configInstance == null) {
      configInstance = new ChartInstance(getPlatformCode(isTradePlatform),
              username,
              chartSequence, "EUR/USD",
              CandlesGraphController.getDefaulChartType(),
              CandlesGraphController.DEFAULT_GRANULARITY).save(db);
    }
    return configInstance;
  }



  /**
   * Reads db, platform and username from the app each time, so it always uses the current user.
   */
  @NonNull
  public ChartInstance getChartConfigInstance(int chartSequence) {
    return getChartConfigInstance(mApp.getAppDb(), mApp.isTradePlatform(),
            mApp.getUsername(), chartSequence);
  }



  /**
   * Unlike getChartConfigInstance, this does not look for an existing sequence-1 chart first. It
   * returns the instance that save returns.
   */
  @NonNull
  public static ChartInstance addDefaultChartInstance(FxDatabaseHelper db,
                                                      boolean isTradePlatform, String sUsername) {
    ChartInstance chart =
            new ChartInstance(getPlatformCode(isTradePlatform),
                    sUsername,
                    1, "EUR/USD",
                    CandlesGraphController.getDefaulChartType(),
                    CandlesGraphController.DEFAULT_GRANULARITY);

    return chart.save(db);
  }

  /**
   * Returns null for a null array or when no sequence matches; the first match wins.
   */
  private static ChartInstance getChartConfig(ChartInstance[] configsByUser, int chartId) {
    if (configsByUser == null) {
      return null;
    } else {
      for (ChartInstance instance : configsByUser) {
        if (chartId == instance.getSequence()) {
          return instance;
        }
      }
      return null;
    }
  }

  /**
   * Each setter fetches, or creates and saves, the chart for the sequence before updating one
   * column.
   */
  public void setInstrument(int chartSequence, String sSymbol){
    ChartInstance config = getChartConfigInstance(chartSequence);
    config.updateSymbolName(mApp.getAppDb(), sSymbol);

  }

  public void setGranularity(int chartSequence, Granularity granularity) {
    ChartInstance config = getChartConfigInstance(chartSequence);
    config.updateGranularity(mApp.getAppDb(), granularity);
  }

  public void setChartType(int chartSequence, Indicator indicatorInstance) {
    ChartInstance config = getChartConfigInstance(chartSequence);
    config.updateChartType(mApp.getAppDb(), indicatorInstance);
  }

  /**
   * A null list becomes an empty one, so an empty list is stored rather than nothing. The cast
   * needs a Serializable list, and any failure is logged and dropped.
   */
  public void setIndicators(List<Indicator> indicators) {
    if (indicators == null) {
      indicators = new ArrayList<>();
    }
    ChartInstance config = getChartConfigInstance(mApp.getAppDb(),
            mApp.isTradePlatform(), mApp.getUsername(), 1);
    try {
      String serializedIndicators = ObjectSerializer.serialize((Serializable) indicators);

      ChartIndicator indicator = new ChartIndicator(config.getId(), serializedIndicators );
      indicator.save(mApp.getAppDb());
    } catch (Exception e) {
      Log.e(TAG, "setIndicators:  caught exception", e);
    }
  }

  /**
   * Returns null when no indicator row exists or decoding fails. It returns an empty list when an
   * empty list was saved.
   */
  @Nullable
  public List<Indicator> getIndicators() {
    ChartInstance chart = getChartConfigInstance(mApp.getAppDb(), mApp.isTradePlatform(), mApp.getUsername(), 1);
    ChartIndicator indicator = ChartIndicator.load(mApp.getAppDb(), chart.getId());
    return indicator == null ? null : decodeIndicators(indicator.getEncodedValue());
  }

  /**
   * Null input gives null, and a deserialize failure is logged and also gives null.
   */
  public List<Indicator> decodeIndicators(String encodedIndicators) {
    List<Indicator> indicators = null;
    try {
      indicators = encodedIndicators == null ? null : (List<Indicator>) ObjectSerializer.deserialize(encodedIndicators);
    } catch (Exception e) {
      Log.e(TAG, "getIndicators:  caught exception", e);
    }
    return indicators;
  }

  /**
   * Converts the list to an array so Jackson writes a JSON array, which decodeDrawingObjects reads
   * back as DrawingObject[]. Rows are keyed by chart id plus symbol.
   */
  public void setDrawingObjects(String symbol, List<DrawingObject> drawingObjects) {
    if (drawingObjects == null) {
      drawingObjects = new ArrayList<>();
    }

    DrawingObject[] drawingObjectsArray = drawingObjects.toArray(new DrawingObject[drawingObjects.size()]);
    ChartInstance config = getChartConfigInstance(mApp.getAppDb(),
            mApp.isTradePlatform(), mApp.getUsername(), 1);
    try {
      String json = mapper.writeValueAsString(drawingObjectsArray);
      ChartDrawingObject drawingObject = new ChartDrawingObject(config.getId(), symbol, json );
      drawingObject.save(mApp.getAppDb());
    } catch (JsonProcessingException e) {
      Log.e(TAG, "setDrawingObjects:  caught exception", e);
    }
  }

  /**
   * Returns null when this symbol has no saved row.
   */
  @Nullable
  public List<DrawingObject> getDrawingObjects(String symbol) {
    ChartInstance chart = getChartConfigInstance(mApp.getAppDb(), mApp.isTradePlatform(), mApp.getUsername(), 1);
    ChartDrawingObject drawingObject = ChartDrawingObject.load(mApp.getAppDb(), chart.getId(), symbol);
    return drawingObject == null ? null : decodeDrawingObjects(drawingObject.getEncodedValue());
  }

  /**
   * Null input is parsed as "[]" and yields an empty list. A parse failure is logged and yields
   * null.
   */
  @Nullable
  public ArrayList<DrawingObject> decodeDrawingObjects(String encodedValue) {
    ArrayList<DrawingObject> drawingObjects = null;

    try {
      if (encodedValue == null) {
        encodedValue = "[]";
      }
      DrawingObject[] curDrawingObjects = mapper.readValue(encodedValue, DrawingObject[].class);

      // Copies the array into an ArrayList so callers can add or remove items.
      drawingObjects = new ArrayList<DrawingObject>(Arrays.asList(curDrawingObjects));
    } catch (Exception e) {
      Log.e(TAG, "getDrawingObjects:  caught exception", e);
    }
    return drawingObjects;
  }

  /**
   * Multiplies each point's x by 1000 in place, keeping y; for example x=1500 becomes 1500000.
   */
  public static void convertXValueToMilliseconds(List<DrawingObject> drawingObjects) {
    for (DrawingObject drawingObject : drawingObjects) {
      for (ChartPoint chartPoint : drawingObject.chartPoints) {
        chartPoint.set(chartPoint.x*1000L, chartPoint.y);
      }
    }
  }

  static public String getPlatformCode(boolean isTradePlatform) {
    return isTradePlatform ? PLATFORM_TRADE : PLATFORM_PRACTICE;
  }


  /**
   * Runs only when no chart rows exist for this user and platform. After a successful import a row
   * exists, so later calls do nothing. chartFrequency3x is a Granularity ordinal used when no
   * valid qualified granularity is stored.
   */
  public void importChartPreferences(ChartApplication app, int chartFrequency3x) {
    String platformCode = getPlatformCode(app.isTradePlatform());
    String username = app.getUsername();
    SparseArray<ChartInstance> chartConfigs = loadChartInstances(app, platformCode, username);

    if (chartConfigs.size() <= 0) {
      SharedPreferences preferences;
      String oldChartPreferencesName = getOldChartPreferencesName(app);

      // Convert Old Shared Preferences to DB for a given user and Platform
      preferences = ((Application) app).getSharedPreferences(oldChartPreferencesName, Context.MODE_PRIVATE);

      Granularity frequency = null;
      String preferredKey = findPreferredChartKey(preferences, CHART_GRANULARITY_5X, username);
      if (preferredKey != null) {
        // A missing key reads as -1, which findGranularityByIndex maps to null, so the ordinal
        // fallback below is used.
        frequency = findGranularityByIndex(preferences.getInt(preferredKey, -1));
      }
      if (frequency == null) {
        frequency = findGranularityByIndex(chartFrequency3x);
      }
      // Removes every qualified granularity key and the bare base key.
      consumeObsoleteKeys(preferences, CHART_GRANULARITY_5X, username);

      String sSymbol = null;
      preferredKey = findPreferredChartKey(preferences, CHART_INSTRUMENT_5X, username);
      if (preferredKey != null) {
        sSymbol = preferences.getString(preferredKey, null);

      }
      if (sSymbol != null) {
        // Removes the key that was just read; consumeObsoleteKeys below clears the rest.
        preferences.edit().remove(preferredKey).apply();
      } else {
        try {
          if (preferences.contains(CHART_INSTRUMENT_3X)) {
            // The older symbol value was stored through ObjectSerializer, so it must be
            // deserialized.
            sSymbol = (String) ObjectSerializer.deserialize(
                    preferences.getString(CHART_INSTRUMENT_3X, null));
          }

          if (sSymbol == null) {
            FxAccount currentAccount = app.getActiveAccount();
            if (currentAccount != null) {
              QuoteInstrument[] instruments = QuoteInstrument.getQuoteInstruments(
                  app.getAppDb(), platformCode, currentAccount.accountId());
              sSymbol = findDefaultMatch(instruments);
              Log.d(TAG,
                      "No 5.x or 3.x chart symbol configured.  Chose default from instrument list:  " + sSymbol);
            }
          }
        } catch (Exception ex) {
          Log.e(TAG, "Caught exception reading old preference key " + CHART_INSTRUMENT_3X, ex);
        }
      }

      if (sSymbol == null) {
        sSymbol = "EUR/USD";
      }
      consumeObsoleteKeys(preferences, CHART_INSTRUMENT_5X, username);
      // With a null qualifier the qualified names end in "|null", so in practice this removes the
      // bare CHART_INSTRUMENT_3X key.
      consumeObsoleteKeys(preferences, CHART_INSTRUMENT_3X, null);

      String chartType = null;
      preferredKey = findPreferredChartKey(preferences, CHART_TYPE_5X, username);
      if (preferredKey != null) {
        chartType = preferences.getString(preferredKey, null);
      }

      if (chartType == null && preferences.contains(CHART_TYPE_3X)) {
        chartType = preferences.getString(CHART_TYPE_3X, null);
              preferences.edit().remove(CHART_TYPE_3X).apply();
      }
      consumeObsoleteKeys(preferences, CHART_TYPE_5X, username);
      consumeObsoleteKeys(preferences, CHART_TYPE_3X, username);

      long id = -1;
      ChartInstance config = chartConfigs.get(1, null);
      if (config != null) {
        id = config.getId();
      }

      // The chart type is stored as a simple class name inside the graphs package and built
      // reflectively, which needs a public no-arg constructor. Any failure is logged, and the
      // default type is used instead.
      Indicator Instance = null;
      if (chartType != null) {
        try {
          Class<?> aClass = Class.forName(
                  "com.solnofen.fxtrade.lib.graphs." + chartType);
          Instance = (Indicator) aClass.newInstance();
        } catch (Exception e) {
          Log.e(TAG, "importChartPreferences:  caught exception creating chart type class " + chartType, e);
        }
      }

      if (Instance == null) {
        Instance = CandlesGraphController.getDefaulChartType();
      }
      // Saved as sequence 1 before indicators and drawings are imported. Their setters look up
      // sequence 1, so they attach to this row instead of creating a default EUR/USD chart.
      ChartInstance accountChart = new ChartInstance(id,
              platformCode,
              username,
              1, sSymbol, Instance, frequency);

      accountChart = accountChart.save(app.getAppDb());
      Log.d(TAG, "Imported chart instance " + accountChart.getId()
              + " for user " + accountChart.getPlatformCode() + ":"
              + accountChart.getUsername() + ":  "
              + accountChart.getChartType().getClass().getSimpleName() + "/"
              + accountChart.getSymbolName() + "/"
              + accountChart.getGranularity().name());

      String encodedIndicators = null;
      // The qualified key is preferred; otherwise the bare INDICATORS_5X key is used.
      preferredKey = findPreferredChartKey(preferences, INDICATORS_5X, username);
      if (preferredKey != null) {
        encodedIndicators = preferences.getString(preferredKey, null);
      } else if(preferences.contains(INDICATORS_5X)) {
        encodedIndicators = preferences.getString(INDICATORS_5X, null);
      }
      consumeObsoleteKeys(preferences, INDICATORS_5X, username);

      if (encodedIndicators != null) {
        try {
          // If decoding fails it returns null, and setIndicators then stores an empty list.
          List<Indicator> indicators = decodeIndicators(encodedIndicators);
          setIndicators(indicators);
        } catch (Exception e) {
          Log.e(TAG, "Caught exception importing indicators", e);
        }
      }


      // Each distinct base name, for example "drawingObjectsAUD/USD0", is handled once, whether
      // stored qualified or bare.
      Set<String> drawingKeyBaseNames = findDrawingObjectBaseNames(preferences, DRAWING_OBJECT_KEY_5X);
      for (String keyBaseName : drawingKeyBaseNames) {
        boolean shiftXValueToMS = false;
        String encodedDrawingObjects = null;

        preferredKey = findPreferredChartKey(preferences, keyBaseName, username);
        // Only the bare key triggers the x-value conversion; values under qualified keys are kept
        // as stored.
        if (preferredKey != null) {
          encodedDrawingObjects = preferences.getString(preferredKey, null);
        } else if (preferences.contains(keyBaseName)) {
          shiftXValueToMS = true;
          encodedDrawingObjects = preferences.getString(keyBaseName, null);
        }
        if (encodedDrawingObjects != null) {
          List<DrawingObject> drawingObjects = decodeDrawingObjects(encodedDrawingObjects);
          if (shiftXValueToMS && drawingObjects != null) {
            convertXValueToMilliseconds(drawingObjects);
          }
          // Takes the symbol out of the base name: "drawingObjectsAUD/USD0" gives "AUD/USD".
          setDrawingObjects(extractEmbeddedKey(keyBaseName, DRAWING_OBJECT_KEY_5X, "0"), drawingObjects);
        }
        consumeObsoleteKeys(preferences, keyBaseName, username);
      }
    }
  }

  /**
   * The outer loop runs over the defaults, so the result follows sDefaultSymbols3x order, not the
   * instrument order. Returns null when nothing matches.
   */
  private String findDefaultMatch(QuoteInstrument[] instruments) {
    for (String sDefaultSymbol : sDefaultSymbols3x) {
      for (QuoteInstrument instrument : instruments) {
        if (sDefaultSymbol.equals(instrument.getSymbol())) {
          return sDefaultSymbol;
        }
      }
    }
    return null;
  }

  /**
   * Returns null when the prefix is missing or no postfix follows it. Example:
   * "drawingObjectsXAU/USD0" with prefix length 14 finds "0" at 21, giving "XAU/USD".
   */
  private String extractEmbeddedKey(String compoundValue, String prefixString, String postfixString) {
    String extractedValue = null;
    if (compoundValue.startsWith(prefixString)) {
      int postfixIndex = compoundValue.indexOf(postfixString, prefixString.length());
      if (postfixIndex >= 0) {
        extractedValue = compoundValue.substring(prefixString.length(), postfixIndex);
      }
    }
    return extractedValue;
  }

  /**
   * Cuts each matching key just after its first '0', so qualified and bare variants collapse to
   * one base name. Keys with no '0' are skipped.
   */
  private Set<String> findDrawingObjectBaseNames(SharedPreferences preferences, String keyBasePrefix) {
    Set<String> baseNames = new HashSet<>();
    Set<String> allKeys = preferences.getAll().keySet();
    for (String key : allKeys) {
      if (key.startsWith(keyBasePrefix)) {
        int index0 = key.indexOf('0');
        if (index0 > 0) {
          baseNames.add(key.substring(0, index0+1));
        }
      }
    }

    return baseNames;
  }

  /**
   * Treats the value as an enum ordinal; negative or too-large values return null.
   */
  @Nullable
  private Granularity findGranularityByIndex(int frequencyIndex) {
    Granularity[] granularityValues = Granularity.values();
    return (frequencyIndex >= 0 && frequencyIndex < granularityValues.length) ?
            granularityValues[frequencyIndex] : null;
  }

  /**
   * Removes all qualified variants for the given qualifier plus the bare base key. apply runs in
   * finally, so removals staged before an exception are still written.
   */
  private void consumeObsoleteKeys(SharedPreferences preferences, String keyBase, String qualifier) {
    List<String> oldKeys = findAllChartKeys(preferences, keyBase, qualifier);
    SharedPreferences.Editor edit = null;
    try {
      edit = preferences.edit();
      for (String oldKey : oldKeys) {
        edit.remove(oldKey);
      }
      if (preferences.contains(keyBase)) {
        edit.remove(keyBase);
      }
    } catch (Exception ex) {
      Log.e(TAG, "Caught exception consuming old preferences key " + keyBase + " for user " + qualifier, ex);
    } finally {
      if (edit != null) {
        edit.apply();;
      }
    }
  }

  /**
   * Name of the older preferences file, chosen by platform.
   */
  private String getOldChartPreferencesName(ChartApplication app) {
    return app.isTradePlatform() ? "fxTrade" : "fxTrade Practice";
  }


  /**
   * Returns the first existing key built from a qualifier, or null. Example: base "CHART_TYPE",
   * qualifier "1", user u gives "CHART_TYPE1|u".
   */
  private String findPreferredChartKey(SharedPreferences preferences, String keyBase, String qualifier) {
    String qualifiedKey = null;
    for (String sChartQualifier : sChartQualifiers) {
      qualifiedKey = keyBase + sChartQualifier + "|" + qualifier;
      if (preferences.contains(qualifiedKey)) {
        break;
      } else {
        qualifiedKey = null;
      }
    }
    return qualifiedKey;
  }

  /**
   * Collects every qualified key that exists, across all qualifiers.
   */
  private List<String> findAllChartKeys(SharedPreferences preferences, String keyBase, String qualifier) {
    List<String> oldKeys = new ArrayList<String>();

    for (String sChartQualifier : sChartQualifiers) {
      String qualifiedKey = keyBase + sChartQualifier + "|" + qualifier;
      if (preferences.contains(qualifiedKey)) {
        oldKeys.add(qualifiedKey);
      }
    }
    return oldKeys;
  }

  /**
   * Keyed by sequence; if two charts share a sequence, the later one replaces the earlier.
   */
  @NonNull
  private SparseArray<ChartInstance> loadChartInstances(
        ChartApplication app, String sPlatform, String sUser) {

    SparseArray<ChartInstance> chartConfigs = new SparseArray<ChartInstance>();
    ChartInstance[] foundCharts = ChartInstance.getChartsByUser(app.getAppDb(),
        sPlatform, sUser);
    for(ChartInstance nextChart : foundCharts) {
      chartConfigs.put(nextChart.getSequence(), nextChart);
    }
    return chartConfigs;
  }


}
