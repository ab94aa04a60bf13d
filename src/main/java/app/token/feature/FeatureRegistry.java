package app.token.feature;

import java.util.Collections;
import java.util.Set;

/** Optional features of the app: this build has none */
public final class FeatureRegistry {
	public static Set<String> getOptionalFeatures() {
		return Collections.emptySet();
	}
}
