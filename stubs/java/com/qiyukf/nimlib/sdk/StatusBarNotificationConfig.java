// Stand-in for the Qiyu customer-service SDK's StatusBarNotificationConfig (com.qiyukf.nimlib.sdk), which no registry serves.
package com.qiyukf.nimlib.sdk;

public class StatusBarNotificationConfig {
}
