package b1;

import java.util.ArrayList;

/**
 * Stand-in for the "more apps" cross-promotion service, whose server can't be had: its list of
 * apps stays empty unless a test adds entries.
 */
public class a_2 {
    public static ArrayList<d1.a_2> f = new ArrayList<>();
}
