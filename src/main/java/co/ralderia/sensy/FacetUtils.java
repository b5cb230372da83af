/*
 * Holds fixed lookup tables for language and genre facets. Three parallel lists give each
 * language's name, numeric id and drawable, and a static block turns the first two into Facet
 * objects. getLanguagePreferenceList builds the same languages as checkable preferences marked
 * from the account's favourites. getIcon maps a genre title to a drawable, and getSymbol matches a
 * facet title to a language drawable by prefix.
 */
package co.ralderia.sensy;

import co.ralderia.sensy.data.Facet;
import co.ralderia.sensy.data.Preference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class FacetUtils
{
	/* Initialise language list */
	public static final ArrayList<Facet> languages = new ArrayList<Facet>();
	/**
	 * The three lists hold 17 entries each in the same order, so index i ties a name to its id and
	 * its drawable; the loops run over language_names.size(), so a shorter list would throw
	 * IndexOutOfBoundsException.
	 */
	public static final List<String> language_names = Arrays.asList(
		"Hindi", "English", "Tamil", "Telugu", "Malayalam", "Kannada",
		"Bhojpuri", "Gujarati", "Bengali", "Marathi", "Punjabi", "Oriya",
		"Assamese", "Rajasthani", "Urdu", "French", "Sindhi" );
	protected static final List<Integer> languages_id = Arrays.asList(
		1,4,6,8,10,174,
		26,220,22,265,148,161,245,
		116,338,276,163867 );
	public static final List<Integer> language_symbols = Arrays.asList(
		R.drawable.lang_hindi,
		R.drawable.lang_english,
		R.drawable.lang_tamil,
		R.drawable.lang_telugu,
		R.drawable.lang_malayalam,
		R.drawable.lang_kannada,
		R.drawable.lang_bhojpuri,
		R.drawable.lang_gujarati,
		R.drawable.lang_bengali,
		R.drawable.lang_marathi,
		R.drawable.lang_punjabi,
		R.drawable.lang_oriya,
		R.drawable.lang_assamese,
		R.drawable.lang_rajasthani,
		R.drawable.lang_urdu,
		R.drawable.lang_french,
		R.drawable.lang_sindhi );

	/**
	 * Runs once at class load; every language facet uses field "l" and entity type Language.
	 */
	static
	{
		for ( int i=0; i<language_names.size(); i++ )
		{
			Facet f = new Facet();
			f.field = "l";
			f.entity_type = "Language";
			f.image_scaletype = "";
			f.id = languages_id.get( i );
			f.title = language_names.get( i );
			languages.add( f );
		}
	}

	public static final HashMap<String,Integer> genreIconMap = new HashMap<String, Integer>();
	static
	{
		genreIconMap.put( "Business News", R.drawable.ic_genre_s_business );
		genreIconMap.put( "Comedy", R.drawable.ic_genre_s_comedy );
		genreIconMap.put( "Entertainment", R.drawable.ic_genre_s_e );
		genreIconMap.put( "Food & Lifestyle", R.drawable.ic_genre_s_food );
		genreIconMap.put( "Infotainment", R.drawable.ic_genre_s_infotainment );
		genreIconMap.put( "Kids", R.drawable.ic_genre_s_kids );
		genreIconMap.put( "Movies", R.drawable.ic_genre_s_movies );
		genreIconMap.put( "Music", R.drawable.ic_genre_s_music );
		genreIconMap.put( "News", R.drawable.ic_genre_s_news );
		genreIconMap.put( "Religious", R.drawable.ic_genre_s_religious );
		genreIconMap.put( "Sports", R.drawable.ic_genre_s_sports );
		genreIconMap.put( "All", R.drawable.ic_genre_s_all );
		genreIconMap.put( "International", R.drawable.ic_genre_s_international );
		genreIconMap.put( "Teleshopping", R.drawable.ic_genre_s_t );
		genreIconMap.put( "Other", R.drawable.ic_genre_s_other );
	}

	public static int getIcon(Facet f)
	{
		// Unknown titles, and a null title, fall back to the Other icon.
		if ( genreIconMap.containsKey( f.title ) )
			return genreIconMap.get( f.title );
		else
			return genreIconMap.get( "Other" );
	}

	/* Initialise language list for settings*/
	public static List<Preference> getLanguagePreferenceList()
	{
		List<Preference> list = new ArrayList<Preference>();
		Account account = Account.get();
		for ( int i=0; i<language_names.size(); i++ )
		{
			Preference pref = new Preference();
			pref.id = languages_id.get( i );
			pref.title = language_names.get( i );
			// The favourite flag is matched by language name.
			pref.isChecked = account.isFavoriteLanguage( pref.title );
			list.add( pref );
		}
		return list;
	}

	public static Integer getSymbol( Facet facet )
	{
		// Prefix match, so a title such as "Hindi Movies" gets the Hindi drawable; the first match
		// in list order wins, and null is returned when the title is null or nothing matches.
		if (facet.title != null) {
			for ( int i = 0; i < language_names.size(); i++ ) {
				if ( facet.title.startsWith( language_names.get( i ) ) )
					return language_symbols.get( i );
			}
		}
		return null;
	}
}
