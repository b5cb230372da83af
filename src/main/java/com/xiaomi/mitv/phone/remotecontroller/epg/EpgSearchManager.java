/*
 * Serves keyword search for programs: typing tips, hot programs, full keyword search and a short
 * history of recent keywords. Tip lookups first check KeywordCache, which answers exact repeats
 * and skips keywords whose shorter prefix already returned nothing. Other lookups go to one shared
 * retrieving task: the first lookup starts it and later keywords are queued on it. The keyword
 * history is a list of Program titles with the newest first. It is saved to private preferences as
 * one comma-joined string and read back by splitting on commas. Loading and saving both run in
 * AsyncTasks.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.xiaomi.mitv.epg.EpgManager;
import com.xiaomi.mitv.epg.model.Program;
import com.xiaomi.mitv.epg.model.ProgramList;
import com.xiaomi.mitv.epg.model.ProgramList.KeywordProgram;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.XMRCApplication;

import java.util.ArrayList;

public final class EpgSearchManager {
  private static final String TAG = "EPGSearchManager";

  private static final String HISTORY_KEY = "Epg_Search_Keyword_History";
  /**
   * Page size shared by tip lookups and hot-program requests; full keyword search asks for 50
   * instead.
   */
  private static final int PAGE_SIZE = 10;
  private static final int MAX_HISTORY_SIZE = 5;

  public static interface HistoryCallback {
    public void onHistoryLoaded(KeywordProgram history);
  }

  private static EpgSearchManager instance;
  public static EpgSearchManager getInstance() {
    if (instance == null) {
      instance = new EpgSearchManager();
    }
    return instance;
  }

  public ProgramList.KeywordProgram keywordHistory;
  public ChannelManager epgManager;
  public EpgManager.ContinueRetrievingTask retrievingTask = null;
  protected Context context;

  public KeywordCache keywordCache;

  public EpgSearchManager() {
    context = XMRCApplication.getInstance().getApplicationContext();
    epgManager = (ChannelManager) AppConfig.getEpgManager();
    keywordCache = new KeywordCache();
  }

  /**
   * Holds ten slots, where slot i caches the result for a keyword of length i+1, so each length
   * keeps only its latest keyword. pendingProgram is one shared, always-empty result that is
   * handed out for keywords already known to have no matches.
   */
  public final class KeywordCache {

    public KeywordProgram[] programs;
    public int size;

    public KeywordProgram pendingProgram;

    public KeywordCache() {
      size = 10;

      programs = new KeywordProgram[size];
      for (int index = 0; index < size; ++index) {
        programs[index] = new KeywordProgram();
        programs[index].data = new ArrayList<Program>();
        programs[index].keyword = "";
      }

      pendingProgram = new KeywordProgram();
      pendingProgram.data = new ArrayList<Program>();
    }

    // Returns the cached result for the keyword, or the empty pending result
    // when a cached prefix of the keyword already had no results.
    private KeywordProgram findProgram(String keyword) {
      KeywordProgram result = null;
      int found = 0;
      int len = keyword.length();

      // Keywords longer than ten characters are never cached, so they always go to the server.
      if (len <= 0 || len > size) {
        return result;
      }

      // The exact-match test ignores case, but the prefix scan below compares case-sensitively.
      KeywordProgram program = programs[len-1];
      if (program.keyword.equalsIgnoreCase(keyword)) {
        result = program;
      } else {

        int keywordLen = keyword.length();
        boolean pattern = false;
        boolean emptyResult = false;

        for (int index = 0; index < size; ++index) {
          if (index >= keywordLen) {
            break;
          }

          // Example: slot 1 holds "ab" with no data, and the search is for "abc". Slot 2 does not
          // match exactly. Index 0 holds "a" with data, so the loop goes on. At index 1, "ab"
          // starts "abc" and has no data, so the loop breaks and the pending result is returned
          // for "abc".
          pattern = !programs[index].keyword.isEmpty() && (keyword.indexOf(programs[index].keyword) == 0);
          if (pattern) {
            // Despite its name, this is true when the matching prefix had results; only a prefix
            // with empty data ends the search.
            emptyResult = programs[index].data.size() > 0;
          }

          if (pattern && !emptyResult) {
            found = 1;
            break;
          }
        }

        if (found != 0) {
          result = setPendingKeyword(keyword);
        }
      }

      return result;
    }

    private boolean addProgram(KeywordProgram program) {
      int len = program.keyword.length();

      if (len > size) {
        return false;
      }

      // A slot that already holds the same keyword, ignoring case, keeps its old entry; otherwise
      // the new result replaces whatever keyword of that length was there.
      if (!programs[len-1].keyword.equalsIgnoreCase(program.keyword)) {
        programs[len-1] = program;
      }

      return true;
    }

    // True when a cached prefix of the keyword had no results.
    private boolean isKeywordCached(String keyword) {
      boolean result = true;

      int keywordLen = keyword.length();
      boolean pattern = false;
      boolean emptyResult = false;

      for (int index = 0; index < size; ++index) {
        if (index >= keywordLen) {
          break;
        }

        pattern = !programs[index].keyword.isEmpty() && (keyword.indexOf(programs[index].keyword) == 0);
        if (pattern) {
          emptyResult = programs[index].data.size() > 0;
        }

        if (pattern && !emptyResult) {
          return result;
        }
      }

      return false;
    }

    private KeywordProgram setPendingKeyword(String keyword) {
      pendingProgram.keyword = keyword;
      return pendingProgram;
    }
  }

  public final class LoadHistoryTask extends AsyncTask<Void, Void, KeywordProgram> {
    HistoryCallback callback;

    public LoadHistoryTask(HistoryCallback callback) {
      this.callback = callback;
    }

    @Override
    protected KeywordProgram doInBackground(Void... params) {
      KeywordProgram keywordProgram = new KeywordProgram();
      keywordProgram.data = new ArrayList();

      // TextUtils.split returns an empty array for an empty string, so with no saved history the
      // result has an empty data list.
      SharedPreferences sp = context.getSharedPreferences(HISTORY_KEY, Context.MODE_PRIVATE);
      String history = sp.getString(HISTORY_KEY, "");
      String[] historyArr = TextUtils.split(history, ",");
      for (int i = 0; i < historyArr.length; ++i) {
        Program program = new Program();
        program.title = historyArr[i];
        keywordProgram.data.add(i, program);
      }

      return keywordProgram;
    }

    @Override
    protected void onPostExecute(KeywordProgram result) {
      // Runs on the main thread. The loaded result goes only to the callback; keywordHistory
      // changes only through setKeywordHistory.
      notifyResult(result);
    }

    private void notifyResult(KeywordProgram result) {
      callback.onHistoryLoaded(result);
    }
  }

  public final class SaveHistoryTask extends AsyncTask<String, Void, Void> {

    @Override
    protected Void doInBackground(String... value) {

      if (value.length > 0) {
        String history = value[0];
        SharedPreferences sp = context.getSharedPreferences(HISTORY_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(HISTORY_KEY, history);
        // apply writes to disk in the background, so the save is not finished when this method
        // returns.
        editor.apply();
      }
      return null;
    }
  }

  private void fetchTipProgram(String keyword, EpgManager.ContinuousRetrievingCallback callback) {
    KeywordProgram cachedProgram = keywordCache.findProgram(keyword);

    // A cache hit calls the callback at once on the calling thread. Otherwise the keyword starts
    // the single retrieving task, or is queued as a job on the task that is already running.
    if (cachedProgram != null) {
      callback.onDataUpdated(cachedProgram);
    } else if (retrievingTask == null) {
      retrievingTask = epgManager.getTipProgramByKeywordAsync(keyword, 1,
              PAGE_SIZE, callback, 1);
    } else {
      retrievingTask.addJob(keyword);
    }
  }

  public final void stopRetrieving() {
    if (retrievingTask != null) {
      // This only ends the task. The reference stays set until clearRetrievingTask, so later
      // fetches keep adding jobs to it.
      retrievingTask.setEndTask();
    }
  }

  private void clearRetrievingTask() {
    if (retrievingTask != null) {
      // Once the reference is dropped, the next uncached fetch starts a new retrieving task.
      retrievingTask = null;
    }
  }

  private void loadHotProgramsAsync(EpgManager.OnDataUpdated callback) {
    epgManager.getHotProgramsAsync(1, PAGE_SIZE, callback);
  }

  private void loadHotPrograms(EpgManager.OnDataUpdated callback) {
    epgManager.getHotProgramsAsync(1, PAGE_SIZE, callback);
  }

  private void loadHistoryAsync(HistoryCallback callback) {
    LoadHistoryTask task = new LoadHistoryTask(callback);
    task.execute();
  }

  public final void getHistory(HistoryCallback callback) {
    // An empty in-memory history counts as not loaded, so the preferences are read again on every
    // call until history is set.
    if (keywordHistory == null || keywordHistory.data.size() <= 0) {
      LoadHistoryTask task = new LoadHistoryTask(callback);
      task.execute();
    } else {
      callback.onHistoryLoaded(keywordHistory);
    }
  }

  public final void addHistory(String keyword) {
    // Nothing is recorded until a history object has been set, so keywords searched before that
    // are lost.
    if (keywordHistory == null || keywordHistory.data == null) {
      return;
    }

    int len = keywordHistory.data.size();
    int index = 0;

    while (index < len) {
      Program program = keywordHistory.data.get(index);
      if (program.title.equalsIgnoreCase(keyword)) {
        break;
      }
      ++index;
    }

    // Example with [a,b,c,d,e]: adding "c" removes index 2 and gives [c,a,b,d,e]. Adding "f" to
    // the full list drops the last entry "e" and gives [f,a,b,c,d]. total follows each removal and
    // insertion.
    if (index < len) {
      keywordHistory.data.remove(index);
      --keywordHistory.total;
    } else if (len >= MAX_HISTORY_SIZE) {
      keywordHistory.data.remove(len - 1);
      --keywordHistory.total;
    }

    Program program = new Program();
    program.title = keyword;
    keywordHistory.data.add(0, program);
    ++keywordHistory.total;

    // The whole list is rewritten on each change, in the same comma-joined form that
    // LoadHistoryTask splits.
    String value = TextUtils.join(",", keywordHistory.getTitleArray());
    SaveHistoryTask task = new SaveHistoryTask();
    task.execute(value);
  }

  private void setKeywordHistory(KeywordProgram history) {
    this.keywordHistory = history;
  }

  private void resetKeywordCache() {
    keywordCache = new KeywordCache();
  }

  private void cacheKeywordProgram(KeywordProgram program) {
    keywordCache.addProgram(program);
  }

  private void clearHistory() {
    keywordHistory.data.clear();

    SaveHistoryTask nullTask = new SaveHistoryTask();
    // Saving an empty string means the next load yields an empty list.
    nullTask.execute("");
  }

  public final void searchPrograms(String keyword, EpgManager.OnDataUpdated callback) {
    // Goes straight to the server with a page of 50, without using the keyword cache.
    epgManager.getProgramsByKeywordAsync(keyword, 1, 50, callback);
  }
}
