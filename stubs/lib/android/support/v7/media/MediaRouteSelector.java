package android.support.v7.media;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain stand-in for the support library's mediarouter-v7 MediaRouteSelector, which no registry
 * here serves: the control categories a route must support. The one stand-in route supports
 * Cast for any receiver app, so nothing here is matched.
 */
public final class MediaRouteSelector {

	private final List<String> mControlCategories;

	private MediaRouteSelector(List<String> controlCategories) {
		mControlCategories = controlCategories;
	}

	public static final class Builder {

		private final List<String> mControlCategories = new ArrayList<String>();

		public Builder addControlCategory(String category) {
			mControlCategories.add(category);
			return this;
		}

		public MediaRouteSelector build() {
			return new MediaRouteSelector(new ArrayList<String>(mControlCategories));
		}
	}
}
