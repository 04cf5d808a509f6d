// Stand-in for WorldGuard: com.sk89q.worldguard.protection.flags.FlagContext, the input a flag value is parsed from.
package com.sk89q.worldguard.protection.flags;

/**
 * Carries only the typed input; WorldGuard's FlagContext also holds the command sender.
 */
public final class FlagContext {

    private final String input;

    private FlagContext(String input) {
        this.input = input;
    }

    public static FlagContextBuilder create() {
        return new FlagContextBuilder();
    }

    public String getUserInput() {
        return input;
    }

    public static final class FlagContextBuilder {

        private String input;

        public FlagContextBuilder setInput(String input) {
            this.input = input;
            return this;
        }

        public FlagContext build() {
            return new FlagContext(input);
        }
    }
}
