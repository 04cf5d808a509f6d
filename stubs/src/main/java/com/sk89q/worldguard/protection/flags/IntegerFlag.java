// Stand-in for WorldGuard: com.sk89q.worldguard.protection.flags.IntegerFlag, a whole-number value.
package com.sk89q.worldguard.protection.flags;

public class IntegerFlag extends Flag<Integer> {

    public IntegerFlag(String name) {
        super(name);
    }

    @Override
    public Integer parseInput(FlagContext context) throws InvalidFlagFormat {
        String input = context.getUserInput() == null ? "" : context.getUserInput().trim();
        try {
            return Integer.parseInt(input);
        } catch (NumberFormatException e) {
            throw new InvalidFlagFormat("Not a number: " + input);
        }
    }

    @Override
    public Integer unmarshal(Object o) {
        if (o instanceof Number number) {
            return number.intValue();
        }
        // Numeric text such as "12" is parsed here, unlike WorldGuard's IntegerFlag, which gives
        // null for anything not a Number.
        try {
            return o == null ? null : Integer.parseInt(o.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public Object marshal(Integer o) {
        return o;
    }
}
