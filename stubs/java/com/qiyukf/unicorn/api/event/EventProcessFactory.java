// Stand-in for the Qiyu customer-service SDK's EventProcessFactory (com.qiyukf.unicorn.api.event), which no registry serves.
package com.qiyukf.unicorn.api.event;

public interface EventProcessFactory {

    UnicornEventBase eventOf(int eventType);
}
