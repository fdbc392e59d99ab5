/*
 * Holds one fixed description of the calling app and turns it into a JSON object on each toJson
 * call. Instances come only from build or buildEmpty, since the constructor is private, and
 * isEmpty looks at the name alone.
 */
package com.kochava.core.identity.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonObject;
import com.kochava.core.json.internal.JsonParser;
import com.kochava.core.utils.BoolParser;

import java.util.List;

@AnyThread
public final class IdentityImpl
    implements Identity
{
    @NonNull private final String name;
    @NonNull private final String version;
    @NonNull private final String build;
    @NonNull private final List<String> modules;
    @NonNull private final List<String> platforms;

    /**
     * Keeps the lists by reference, so a caller that changes a list afterward changes what later
     * toJson calls write.
     */
    private IdentityImpl(@NonNull final String name, @NonNull final String version, @NonNull final String build, @NonNull final List<String> modules, @NonNull final List<String> platforms)
    {
        this.name = name;
        this.version = version;
        this.build = build;
        this.modules = modules;
        this.platforms = platforms;
    }

    @NonNull
    public static Identity build(@NonNull final String name, @NonNull final String version, @NonNull final String build, @NonNull final List<String> modules, @NonNull final List<String> platforms)
    {
        return new IdentityImpl(name, version, build, modules, platforms);
    }

    @NonNull
    public static Identity buildEmpty()
    {
        // Every field is blank here, and any identity built with an empty name is also reported
        // empty by isEmpty, whatever its other fields hold.
        return new IdentityImpl("", "", "", java.util.Collections.<String>emptyList(), java.util.Collections.<String>emptyList());
    }

    @Override
    public boolean isEmpty()
    {
        return name.isEmpty();
    }

    /** Name, version and build date; the lists only when they hold something. */
    @NonNull
    @Override
    public JsonObject toJson()
    {
        final JsonObject json = JsonParser.build();
        json.setString("name", name);
        json.setString("version", version);
        json.setString("build_date", build);
        // For example, modules ["a"] and no platforms give the keys name, version, build_date and
        // modules, with no platforms key at all.
        if (!modules.isEmpty()) {
            json.setJsonArray("modules", BoolParser.toJsonArray(modules.toArray(new String[0])));
        }
        if (!platforms.isEmpty()) {
            json.setJsonArray("platforms", BoolParser.toJsonArray(platforms.toArray(new String[0])));
        }
        return json;
    }
}
