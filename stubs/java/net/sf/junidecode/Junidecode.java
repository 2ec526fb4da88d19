package net.sf.junidecode;

/**
 * Stand-in for the old net.sf.junidecode package, which no registry serves: hands on to the served
 * net.gcardone.junidecode transliterator under the name the app imports.
 */
public final class Junidecode {

    private Junidecode() {
    }

    public static String unidecode(String text) {
        return net.gcardone.junidecode.Junidecode.unidecode(text);
    }
}
