// Stand-in for Baidu speech's EventManager (com.baidu.speech), which no registry serves. Cloud speech
// recognition cannot run here; the manager only exists.
package com.baidu.speech;

public interface EventManager {
}
