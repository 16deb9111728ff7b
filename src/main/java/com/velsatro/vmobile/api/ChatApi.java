/*
 * Wraps the chat endpoints on the API host: listing rooms, paging messages by time, signalling and
 * polling typing status, and sending messages. Each call sends the user context in the ctx header,
 * the token in tk and the person type as the l query parameter. A session-expired status notifies
 * the global observer and returns null. Otherwise a non-null body is parsed into the response
 * type, and any exception is logged and becomes null. Callers therefore get null alike for expiry,
 * a missing body or a failure.
 */
package com.velsatro.vmobile.api;

import com.velsatro.vmobile.Constant;
import com.velsatro.vmobile.VMApplication;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.chat.ChatRoomResponse;
import com.velsatro.vmobile.api.to.chat.DefaultResponse;
import com.velsatro.vmobile.api.to.chat.MessageResponse;
import com.velsatro.vmobile.api.to.chat.Messages;
import com.velsatro.vmobile.api.to.chat.NewMessage;
import com.velsatro.vmobile.api.to.chat.TypingResponse;
import com.velsatro.vmobile.helper.HttpHelper;
import com.velsatro.vmobile.helper.HttpHelper.RequestMethod;
import com.velsatro.vmobile.helper.HttpHelper.Response;

import java.util.Hashtable;

import org.json.JSONObject;

/**
 * Classe responsável por tratar todas as requests da API do Chat
 *
 */
public final class ChatApi {

    //region Public Methods

    /**
     * Método responsável por retornar as salas contendo as mensagens
     *
     * @param userCredentials
     * @param userContext
     * @param page
     * @return ChatRoomResponse
     */
    public static ChatRoomResponse getMyRooms(UserCredentials userCredentials, UserContext userContext, String page) {

        Hashtable<String, String> headers = new Hashtable<String, String>();
        String url = String.format("%s/api/chat/rooms?l=%s", VMApplication.getInstance().getApiHost(), userCredentials.getPersonType());

        // page is appended as given, without URL-encoding; a null page leaves the parameter out.
        if(page != null) {
            url = url.concat("&page=" + page);
        }

        try {

            headers.put("ctx", userContext.toString());
            headers.put("tk", userCredentials.getToken());

            Response r = HttpHelper.request(url, RequestMethod.GET, headers, null);

            if (r.getCode() == Constant.Session.SESSION_EXPIRED_HTTP_CODE) {
                VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();
                return null;
            }

            // Any status other than the expired code is parsed, so error replies also reach
            // ChatRoomResponse. The bytes are decoded with the platform default charset.
            if(r.getData() != null) {

                String resultData = new String(r.getData());
                ChatRoomResponse chatRoomResponse = new ChatRoomResponse(new JSONObject(resultData));
                return chatRoomResponse;
            }
        }
        catch(Exception ex) {

            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Método responsável por retornar as mensagens de acordo com a data
     *
     * @param userCredentials
     * @param userContext
     * @param roomId
     * @param createTime
     * @param isHistory
     * @return
     */
    public static MessageResponse getMyMessages(UserCredentials userCredentials, UserContext userContext, String roomId, String createTime, Boolean isHistory) {

        Hashtable<String, String> headers = new Hashtable<String, String>();
        String url = String.format("%s/api/chat/messages?l=%s&roomid=%s", VMApplication.getInstance().getApiHost(), userCredentials.getPersonType(), roomId);

        // createTime bounds the query. With isHistory true it asks for messages before that time,
        // otherwise after it, so a value T gives &before=T or &after=T; a null createTime adds
        // neither. isHistory is unboxed here, outside the try, so it must not be null when
        // createTime is set.
        if(createTime != null) {
            url = isHistory ? url.concat("&before=" + createTime) : url.concat("&after=" + createTime);
        }

        try {

            headers.put("ctx", userContext.toString());
            headers.put("tk", userCredentials.getToken());

            Response r = HttpHelper.request(url, RequestMethod.GET, headers, null);

            if (r.getCode() == Constant.Session.SESSION_EXPIRED_HTTP_CODE) {
                VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();
                return null;
            }

            if(r.getData() != null) {

                String resultData = new String(r.getData());
                MessageResponse messageResponse = new MessageResponse(new JSONObject(resultData));
                return messageResponse;
            }

        } catch (Exception ex) {

            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Método responsável por realizar a requisição de digitando
     *
     * @param userCredentials
     * @param userContext
     * @param roomId
     * @return
     */
    public static DefaultResponse sendTyping(UserCredentials userCredentials, UserContext userContext, String roomId) {

        Hashtable<String, String> headers = new Hashtable<>();
        String url = String.format("%s/api/chat/settyping?l=%s", VMApplication.getInstance().getApiHost(), userCredentials.getPersonType());

        try {

            // Only sendTyping and sendMessageToServer send a JSON body and so set content-type;
            // the GET calls send no body.
            headers.put("content-type", "application/json; charset=utf-8");
            headers.put("ctx", userContext.toString());
            headers.put("tk", userCredentials.getToken());

            // The body is the one-field JSON object {"Id": roomId}, and String.valueOf turns a
            // null roomId into the text null.
            Response r = HttpHelper.request(url, RequestMethod.POST, headers, new JSONObject().put("Id", String.valueOf(roomId)).toString());

            if (r.getCode() == Constant.Session.SESSION_EXPIRED_HTTP_CODE) {
                VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();
                return null;
            }

            // A 404 returns null without reading the body; any other status with a body is parsed,
            // error replies included.
            if(r.getCode() != 404) {
                if(r.getData() != null) {

                    String resultData = new String(r.getData());
                    DefaultResponse defaultResponse = new DefaultResponse(new JSONObject(resultData));
                    return defaultResponse;
                }
            }
        }
        catch(Exception ex) {

            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Método responsável por enviar uma mensagem para o usuário
     *
     * @param userCredentials
     * @param userContext
     * @param message
     * @return
     */
    public static DefaultResponse sendMessageToServer(UserCredentials userCredentials, UserContext userContext, Messages message) {

        Hashtable<String, String> headers = new Hashtable<String, String>();
        // Uses the same path as getMyMessages but without the roomid query parameter, since the
        // room travels in the body.
        String url = String.format("%s/api/chat/messages?l=%s", VMApplication.getInstance().getApiHost(), userCredentials.getPersonType());

        // Only the room id, type and message text are copied into the NewMessage, whose toString()
        // is sent as the body of a PUT.
        NewMessage nMessage = new NewMessage();
        nMessage.setRoomId(message.getRoomId());
        nMessage.setType(message.getType());
        nMessage.setData(message.getMessage());

        try {

            headers.put("content-type", "application/json; charset=utf-8");
            headers.put("ctx", userContext.toString());
            headers.put("tk", userCredentials.getToken());

            Response r = HttpHelper.request(url, RequestMethod.PUT, headers,
                    nMessage.toString());

            if (r.getCode() == Constant.Session.SESSION_EXPIRED_HTTP_CODE) {
                VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();
                return null;
            }


            if(r.getData() != null) {

                String resultData = new String(r.getData());
                DefaultResponse defaultResponse = new DefaultResponse(new JSONObject(resultData));
                return defaultResponse;
            }
        }
        catch(Exception ex) {

            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Método responsável por verificar se o interlocutor está digitando
     *
     * @param userCredentials
     * @param userContext
     * @param roomId
     * @return TypingResponse
     */
    public static TypingResponse getWhoIsTyping(UserCredentials userCredentials, UserContext userContext, String roomId) {

        Hashtable<String, String> headers = new Hashtable<String, String>();
        // Here roomid goes in the query string, while sendTyping sends it in the JSON body.
        String url = String.format("%s/api/chat/whoistyping?l=%s&roomid=%s", VMApplication.getInstance().getApiHost(), userCredentials.getPersonType(), roomId);

        try {

            headers.put("ctx", userContext.toString());
            headers.put("tk", userCredentials.getToken());

            Response r = HttpHelper.request(url, RequestMethod.GET, headers, null);

            if (r.getCode() == Constant.Session.SESSION_EXPIRED_HTTP_CODE) {
                VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();
                return null;
            }

            // As in sendTyping, a 404 returns null without reading the body.
            if(r.getCode() != 404) {
                if(r.getData() != null) {

                    String resultData = new String(r.getData());
                    TypingResponse defaultResponse = new TypingResponse(new JSONObject(resultData));
                    return defaultResponse;
                }
            }
        } catch (Exception ex) {

            ex.printStackTrace();
        }
        return null;
    }

    //endregion
}
