package com.seltador.apiResponse;

/**
 * Ответ на запрос apiMoveSubUser: код ответа и текст ошибки
 */
public class ApiMoveSubUser extends ApiSimpleResponse {
	/**
	 * All parsing happens in ApiSimpleResponse; this type only names the reply.
	 */
	public ApiMoveSubUser(String xml) {
		super(xml);
	}
}
