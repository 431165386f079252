package com.seltador.apiResponse;

/**
 * Ответ на запрос apiMakeInTransferToAnyUser: код ответа и текст ошибки
 */
public class ApiMakeInTransferToAnyUser extends ApiSimpleResponse {
	/**
	 * All parsing happens in ApiSimpleResponse; this type only names the reply.
	 */
	public ApiMakeInTransferToAnyUser(String xml) {
		super(xml);
	}
}
