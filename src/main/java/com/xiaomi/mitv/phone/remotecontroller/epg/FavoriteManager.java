/*
 * Keeps the user's favorite programs, keyed by program id and persisted as one JSON string in
 * preferences. addFavorite and isFavorite call loadFavorites first, which parses the stored JSON
 * once per process. Each add or remove updates the in-memory FavoriteProgram, sends an analytics
 * favorite event, and then rewrites the whole collection with saveFavorites.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg;

import com.xiaomi.mitv.epg.model.Program;
import com.xiaomi.mitv.phone.remotecontroller.data.Analytics2;
import com.xiaomi.mitv.phone.remotecontroller.epg.def.FavoriteProgram;
import com.xiaomi.mitv.phone.remotecontroller.utils.PrefsHelper;
import com.xiaomi.mitv.phone.remotecontroller.utils.volley.JsonUtils;

import java.util.List;

public final class FavoriteManager {
  private static final String FAVORITE_KEY = "favorite_program";
  /**
   * Static and set to true even when parsing throws, so a failed load is not retried and favorites
   * stays null until the first add.
   */
  private static boolean loaded = false;

  private static FavoriteManager instance;

  public static FavoriteManager getInstance() {
    if (instance == null) {
      instance = new FavoriteManager();
    }
    return instance;
  }

  public FavoriteProgram favorites;

  public void addFavorite(Program program) {
    loadFavorites();

    if (favorites == null) {
      favorites = new FavoriteProgram();
    }

    // Reusing the stored item means a repeated add refreshes its fields rather than creating a
    // second entry.
    FavoriteProgram.Item item = favorites.get(program._id);
    if (item == null) {
      item = new FavoriteProgram.Item();
    }
    item._id = program._id;
    item.title = program.title;
    item.poster = program.poster;
    item.year = program.year;
    item.genre = program.genre;

    favorites.record(item);
    Analytics2.resetStats().trackFavorite(true, program.title);
    saveFavorites();
  }

  private void removeFavorites(String[] programId) {
    if (favorites == null) {
      return;
    }

    int size = programId.length;
    for (int index = 0; index < size; ++index) {
      String id = programId[index];
      favorites.remove(id);
      // One analytics event per id, each with an empty title, because the removed program's title
      // is not looked up.
      Analytics2.resetStats().trackFavorite(false, "");
    }

    saveFavorites();
  }

  public void removeFavorite(String programId) {
    // These removal methods do not call loadFavorites, so they do nothing until favorites has been
    // loaded or created by another call.
    if (favorites == null) {
      return;
    }

    favorites.remove(programId);
    Analytics2.resetStats().trackFavorite(false, "");
    saveFavorites();
  }

  public final boolean isFavorite(String _id) {
    loadFavorites();
    return favorites != null && favorites.has(_id);
  }

  private List<FavoriteProgram.Item> getFavoriteList() {
    return favorites == null ? null : favorites.getSortList();
  }

  public final void saveFavorites() {
    if (favorites != null) {
      PrefsHelper.put(FAVORITE_KEY, JsonUtils.toJsonString(favorites));
    }
  }

  public final void loadFavorites() {
    if (!loaded) {
      try {
        favorites = JsonUtils.parseJson(PrefsHelper.get(FAVORITE_KEY), FavoriteProgram.class);
      } catch (Exception e) {
        e.printStackTrace();
      }
      loaded = true;
    }
  }
}
