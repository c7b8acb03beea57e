package com.brametix.config;

/**
 * AMPropService 에 저장하는 설정 항목
 */
public enum PropType {
	AI_Sub_LangType,
	AI_Sub_ModelType
}
