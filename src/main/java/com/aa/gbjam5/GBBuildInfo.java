package com.aa.gbjam5;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Version and commit of this build, read from the classpath resource /build.properties
 * (src/main/resources/build.properties, shipped in the jar).
 * <p>
 * File format: Java properties (UTF-8), two keys:
 * <pre>
 * version=1.0
 * commit=0f8901a
 * </pre>
 * A missing file or key leaves the default ("dev" / "unknown"), so the version label always has
 * text.
 */
public class GBBuildInfo
{
    public static final String BUILD_PROPERTIES_RESOURCE = "/build.properties";
    public static final String KEY_VERSION = "version";
    public static final String KEY_COMMIT = "commit";

    private static final String DEFAULT_VERSION = "dev";
    private static final String DEFAULT_COMMIT = "unknown";

    private static String version = DEFAULT_VERSION;
    private static String commitHash = DEFAULT_COMMIT;

    public static void loadBuildProperties()
    {
        Properties properties = new Properties();
        try(InputStream in = GBBuildInfo.class.getResourceAsStream(BUILD_PROPERTIES_RESOURCE))
        {
            if(in == null)
            {
                return;
            }
            properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        catch(IOException e)
        {
            return;
        }

        version = nonEmptyOr(properties.getProperty(KEY_VERSION), DEFAULT_VERSION);
        commitHash = nonEmptyOr(properties.getProperty(KEY_COMMIT), DEFAULT_COMMIT);
    }

    private static String nonEmptyOr(String value, String fallback)
    {
        if(value == null)
        {
            return fallback;
        }
        value = value.trim();
        // An unfiltered Maven placeholder such as ${project.version} counts as missing.
        return value.isEmpty() || value.startsWith("${") ? fallback : value;
    }

    public static String getVersion()
    {
        return version;
    }

    public static String getCommitHash()
    {
        return commitHash;
    }
}
