/*
 * Holds one colour per style, fixed when it is built; Crouton.show reads backgroundColorValue as
 * the banner's background.
 */
package vn.briveren.ott.utils.widget.crouton;

/**
 * Look of a crouton: its background colour. Built with {@link Builder}.
 */
public class Style {

    final int backgroundColorValue;

    private Style(Builder builder) {
        this.backgroundColorValue = builder.backgroundColorValue;
    }

    public static class Builder {
        /**
         * The colour used when setBackgroundColorValue is not called.
         */
        private int backgroundColorValue = 0xFF33B5E5;

        public Builder setBackgroundColorValue(int backgroundColorValue) {
            this.backgroundColorValue = backgroundColorValue;
            return this;
        }

        public Style build() {
            return new Style(this);
        }
    }
}
