/*
 * Immutable pair of a language tag and a text value. The tag is normalized through AudioUtil when
 * the object is built, so equals and hashCode compare normalized tags, and toString renders the
 * pair as "{ lang=tag, 'value' }".
 */
package unnamed;

import java.util.Objects;

public final class LocalizedString
{

    public final String languageTag;
    public final String value;

    static {
        // reading the field initializes AudioUtil together with this class
        final String tag = AudioUtil.TAG;
    }

    public LocalizedString(final String tag,
                           final String val) {
        // Normalizing here makes two instances whose tags normalize to the same code compare
        // equal.
        this.languageTag =
            AudioUtil.normalizeLanguageCode(tag);
        this.value = val;
    }

    @Override
    public boolean equals(final Object obj) {
        if ( this == obj ) {
            return true;
        }

        if ( obj == null
             || LocalizedString.class != obj.getClass() ) {
            return false;
        }

        final LocalizedString that =
            (LocalizedString) obj;
        return Objects.equals(this.languageTag,
                   that.languageTag)
               && Objects.equals(this.value,
                      that.value);
    }

    @Override
    public int hashCode() {
        // The hash is 31 times the value's hash plus the tag's hash, with 0 for a null tag, so any
        // two instances that are equal produce the same hash.
        final int hash =
            31 * value.hashCode();

        return hash + (languageTag != null
                       ? languageTag.hashCode()
                       : 0);
    }

    @Override
    public String toString() {
        final String tag =
            languageTag;
        final String val =
            value;

        // The capacity counts each field's length, or 4 for a null field, plus 13 for the fixed
        // text; for example, tag "en" and value "hi" give 10 + 2 + 2 + 3 = 17.
        final StringBuilder builder =
            new StringBuilder(10 + (null == tag
                                    ? "null".length()
                                    : tag.length()) + (null == val
                                                       ? "null".length()
                                                       : val.length()) + 3);
        MethodCodes.appendAll(
            builder,
            "{ lang=",
            tag,
            ", '",
            val);
        return builder.append("' }")
            .toString();
    }

}
