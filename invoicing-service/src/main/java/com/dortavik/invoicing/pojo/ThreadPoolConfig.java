/*
 * Mutable holder of thread pool sizing, with getters, setters, toString and both constructors
 * generated by Lombok. The no-argument constructor keeps the defaults: 2 core threads, 100
 * maximum, a 120-second keep-alive and a queue of 200.
 */
package com.dortavik.invoicing.pojo;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@NoArgsConstructor
@AllArgsConstructor
@Getter
@Setter
@ToString
public class ThreadPoolConfig {

    private static final int DEFAULT_CORE_POOL_SIZE = 2;
    private static final int DEFAULT_MAX_POOL_SIZE = 100;
    private static final long DEFAULT_KEEP_ALIVE_TIME = 120L;
    private static final int DEFAULT_QUEUE_SIZE = 200;

    private int corePoolSize = DEFAULT_CORE_POOL_SIZE;
    private int maxPoolSize = DEFAULT_MAX_POOL_SIZE;
    private long keepAliveTimeInSec = DEFAULT_KEEP_ALIVE_TIME;
    private int queueSize = DEFAULT_QUEUE_SIZE;

}
