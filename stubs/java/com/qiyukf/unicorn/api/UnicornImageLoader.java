// Stand-in for the Qiyu customer-service SDK's UnicornImageLoader (com.qiyukf.unicorn.api), which no
// registry serves: the type of the image loader the app hands to Unicorn.config.
package com.qiyukf.unicorn.api;

public interface UnicornImageLoader {
}
