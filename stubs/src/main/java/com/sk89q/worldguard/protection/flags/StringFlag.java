// Stand-in for WorldGuard: com.sk89q.worldguard.protection.flags.StringFlag, a text value.
package com.sk89q.worldguard.protection.flags;

public class StringFlag extends Flag<String> {

    public StringFlag(String name) {
        super(name);
    }

    @Override
    public String parseInput(FlagContext context) throws InvalidFlagFormat {
        String input = context.getUserInput();
        if (input == null) {
            throw new InvalidFlagFormat("no text given");
        }
        // Kept as typed; WorldGuard's StringFlag turns a typed \n into a line break.
        return input;
    }

    @Override
    public String unmarshal(Object o) {
        return o == null ? null : String.valueOf(o);
    }

    @Override
    public Object marshal(String o) {
        return o;
    }
}
