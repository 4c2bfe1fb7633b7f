/*
 * Answers SearchManager.getSearchableInfo under Robolectric. It reads the activity's
 * android.app.searchable meta-data XML and hands it, through reflection, to SearchableInfo's own
 * parser.
 */
package host;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.xmlpull.v1.XmlPullParser;

/**
 * The system's part of SearchManager.getSearchableInfo: reads the activity's android.app.searchable
 * meta-data, which Robolectric's SearchManager does not.
 */
@Implements(SearchManager.class)
public class SearchableShadow {
	@Implementation
	protected SearchableInfo getSearchableInfo(ComponentName component) throws PackageManager.NameNotFoundException {
		Context context = RuntimeEnvironment.getApplication();
		// GET_META_DATA is needed for loadXmlMetaData to see the entry; a component missing from
		// the manifest throws NameNotFoundException to the caller.
		ActivityInfo activity = context.getPackageManager().getActivityInfo(component, PackageManager.GET_META_DATA);
		// loadXmlMetaData returns null when the activity declares no android.app.searchable entry.
		XmlPullParser xml = activity.loadXmlMetaData(context.getPackageManager(), "android.app.searchable");
		// getActivityMetaData is not public API, so it is reached by reflection; it builds the
		// component's SearchableInfo from the parsed XML.
		return ReflectionHelpers.callStaticMethod(SearchableInfo.class, "getActivityMetaData",
				ClassParameter.from(Context.class, context), ClassParameter.from(XmlPullParser.class, xml),
				ClassParameter.from(ComponentName.class, component));
	}
}
