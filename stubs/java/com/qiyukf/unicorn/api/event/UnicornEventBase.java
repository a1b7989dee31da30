// Stand-in for the Qiyu customer-service SDK's UnicornEventBase (com.qiyukf.unicorn.api.event), which
// no registry serves: the type of the app's event handlers.
package com.qiyukf.unicorn.api.event;

public interface UnicornEventBase<T> {
}
