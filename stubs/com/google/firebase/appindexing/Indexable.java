// Stand-in for Firebase App Indexing (com.google.firebase:firebase-appindexing, not served): a piece of
// app content (a name and the deep-link url that opens it) to put in the on-device index.
package com.google.firebase.appindexing;

public interface Indexable {

    class Builder {

        private String name;
        private String url;

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Indexable build() {
            final String builtName = name;
            final String builtUrl = url;
            return new Indexable() {
                @Override
                public String toString() {
                    return "Indexable{name=" + builtName + ", url=" + builtUrl + "}";
                }
            };
        }
    }
}
