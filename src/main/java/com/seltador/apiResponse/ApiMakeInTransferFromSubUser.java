package com.seltador.apiResponse;

/**
 * Ответ на запрос apiMakeInTransferFromSubUser: код ответа и текст ошибки
 */
public class ApiMakeInTransferFromSubUser extends ApiSimpleResponse {
	/**
	 * All parsing happens in ApiSimpleResponse; this type only names the reply.
	 */
	public ApiMakeInTransferFromSubUser(String xml) {
		super(xml);
	}
}
