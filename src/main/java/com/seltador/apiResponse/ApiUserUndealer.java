package com.seltador.apiResponse;

/**
 * Ответ на запрос apiUserUndealer: код ответа и текст ошибки
 */
public class ApiUserUndealer extends ApiSimpleResponse {
	/**
	 * All parsing happens in ApiSimpleResponse; this type only names the reply.
	 */
	public ApiUserUndealer(String xml) {
		super(xml);
	}
}
