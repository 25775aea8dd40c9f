package com.dalvoto.honorstudy.huawei.bean;

import java.io.Serializable;

/**
 * 课程类bean的基类
 *
 */
public interface EcBaseBean extends Serializable {
	
}
