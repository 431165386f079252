package com.seltador.apiResponse;

/**
 * Ответ на запрос apiAddSubUser: код ответа и текст ошибки
 */
public class ApiAddSubUser extends ApiSimpleResponse {
	/**
	 * All parsing happens in ApiSimpleResponse; this type only names the reply.
	 */
	public ApiAddSubUser(String xml) {
		super(xml);
	}
}
