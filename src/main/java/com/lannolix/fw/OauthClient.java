/*
 * Runs an OAuth 1.0a flow and signed resource calls through the net.oauth library, with endpoints
 * and consumer credentials taken from AppConst. The constructor builds one accessor that
 * getRequestToken fills and the getReq_ getters read. getAccessToken and invoke each build a fresh
 * accessor from the tokens passed in. getAccessToken keeps the resulting access pair in fields,
 * and every network call uses a new OAuthClient over HttpClient4.
 */
package com.lannolix.fw;

import java.io.IOException;
import java.util.List;

import net.oauth.OAuth;
import net.oauth.OAuthAccessor;
import net.oauth.OAuthConsumer;
import net.oauth.OAuthMessage;
import net.oauth.OAuthProblemException;
import net.oauth.OAuthServiceProvider;
import net.oauth.ParameterStyle;
import net.oauth.client.OAuthClient;
import net.oauth.client.httpclient4.HttpClient4;

/**
 * Oauthクライアント
 */
public class OauthClient  {
	private static final String TAG = "OauthClient";

	private static final int m_STATUS_201=  201;
	
	private static AppConst m_Const = new AppConst();

	private OAuthAccessor   m_Accessor ;

	/**
	 * Both stay empty until getAccessToken succeeds.
	 */
	private String  m_AccessToken = "";
	private String  m_AccessTokenSecret = "";

	/**
	 * コンストラクタ
	 */
	public OauthClient() throws Exception
	{
		try
		{

			// Shared by getRequestToken and the getReq_ getters.
			m_Accessor = getAccessor() ;
		}
		catch(Exception ex)
		{
			throw ex;
		}
		
	}
	/**
	 * Oauth情報
	 */
	OAuthAccessor getAccessor() throws Exception
	{
		try
		{
			// Each call returns a new accessor holding no tokens.
			OAuthServiceProvider  Prov = new OAuthServiceProvider(
				m_Const.REQUEST_TOKEN_URL, m_Const.AUTHORIZE_URL, m_Const.ACCESS_TOKEN_URL);
	
			OAuthConsumer    Consumer  =
				new OAuthConsumer(m_Const.CALL_BACK_URL, m_Const.Consumer_KEY,
					m_Const.Consumer_SECRET, Prov);
	
			OAuthAccessor   ret = new OAuthAccessor(Consumer);
	
			return ret;
		}
		catch(Exception ex)
		{
			throw ex;
		}

	}
	/**
	 * Request Token
	 */
	public void getRequestToken() throws Exception
	{
		try
		{
			// The library writes the request token and secret into m_Accessor; null means no extra
			// parameters are sent.
			OAuthClient     Client  = new OAuthClient(new HttpClient4());
			
			// Getting request token
			Client.getRequestToken(m_Accessor, "POST", null);
		}
		catch(Exception ex)
		{
			throw ex;
		}

	}
	/**
	 * Authorizatin URL
	 */
	public String getAuthorizationURL() throws Exception
	{
		try
		{
			// Only the configured authorize endpoint; the request token is not appended here.
			String  url = m_Accessor.consumer.serviceProvider.userAuthorizationURL;
			return url;
		}
		catch(Exception ex)
		{
			throw ex;
		}
	}
	/**
	 * Resource access
	 */
	public String invoke(String ac_token, String ac_secret, String aMethod,String anUrl,List<OAuth.Parameter> aParams)
		throws IOException
	{
		String        payload =null;
		try
		{
			OAuthClient     Client  = new OAuthClient(new HttpClient4());
			//-----------------	
			OAuthAccessor   accessor = getAccessor();  
			accessor.accessToken = ac_token;
			accessor.tokenSecret= ac_secret;
			//	
			int redirectLimit = 10;
			String url = anUrl;
			// Allows at most 10 requests: each 301/302/303/307 reply lowers the counter and
			// retries at its Location. The tenth redirect takes the counter from 1 to 0, so the
			// loop ends with payload still null.
			while (redirectLimit > 0)
			{
				try
				{

					OAuthMessage    req = accessor.newRequestMessage(aMethod, url, aParams);
					OAuthMessage    response = Client.invoke(req,  ParameterStyle.AUTHORIZATION_HEADER);
					payload  = response.readBodyAsString();

					break;	// all is well
				}
				catch(OAuthProblemException ex)
				{
					// check for redirect
					int status = ex.getHttpStatusCode();
					if (status == 301 || status == 302 || status == 303 || status == 307) 
					{
						url = (String) ex.getParameters().get("Location");
						if (--redirectLimit > 0) {
							continue; // try again
						}
					}
					break;
				}
				catch(Exception ex)
				{
					// Any other failure ends the loop without rethrowing.
					break;
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		// Null after any failure or when the redirect limit runs out.
		return payload;		
    }
    /**
     *Access Token 
     */
	public void getAccessToken(String aRequestToken, String aRequestTokenSecret, String aVerifier) throws Exception
	{
        
        //------
        OAuthClient     Client  = new OAuthClient(new HttpClient4());
        OAuthAccessor   accessor= getAccessor();
        
        // The request token secret is needed to sign the exchange.
        accessor.tokenSecret = aRequestTokenSecret;
        //----------
        try
        {
			Client.getAccessToken(accessor, null, 
	                OAuth.newList(
	                        OAuth.OAUTH_TOKEN, aRequestToken,
	                        "oauth_verifier", aVerifier  ) 
	                        );	
			// The library has replaced the accessor's token and secret with the access pair.
			m_AccessToken = accessor.accessToken ;
            m_AccessTokenSecret= accessor.tokenSecret ;
        }
        catch(Exception ex)
        {
        	throw ex;
        }
	}
    public String getReq_token()
    {
        // Set only by a successful getRequestToken.
        return m_Accessor.requestToken  ;
    }
	public String getReq_tokenSecret()
    {
        return m_Accessor.tokenSecret   ;
    }


	public String getAc_Token()
	{
		return m_AccessToken;
	}
	public String getAc_TokenSecret()
	{
		return m_AccessTokenSecret;
	}


}
