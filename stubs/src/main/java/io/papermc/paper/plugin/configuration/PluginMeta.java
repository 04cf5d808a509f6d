// Stand-in for the Paper API: io.papermc.paper.plugin.configuration.PluginMeta, a plugin's name, version and website.
package io.papermc.paper.plugin.configuration;

/** What the server knows of a plugin from its plugin.yml (or, for the stand-in plugins, from the server). */
public final class PluginMeta {

    private final String name;
    private final String version;
    private final String website;

    public PluginMeta(String name, String version, String website) {
        this.name = name;
        this.version = version;
        this.website = website;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    /** The website of plugin.yml, or null. */
    public String getWebsite() {
        return website;
    }
}
