/*
 * Delivers an array of sender and text Message pairs to the client message data model; clear drops
 * the array, and empty reports true for a null or zero-length array.
 */
package com.rendato.spectrum.app.util.common;

import java.io.Serializable;

public class ClientMessageUpdate
  extends ClientDataUpdate
{
  public static class Message
    implements Serializable
  {
    public String message;
    public String sender;

    public String toString()
    {
      return "SENDER: "+sender+", MSG: "+message;
    }
  }
  
  public static final String DATA_MODEL_NAME =
    "com.rendato.ClientMessageDataModel";

  private Message[] messages;


  public ClientMessageUpdate(Message[] messages)
  {
    super(DATA_MODEL_NAME);
    this.messages = messages;
  }

  private ClientMessageUpdate(ClientMessageUpdate update)
  {
    super(update);
    // The copy shares the same array and the same Message objects, so changing an element through
    // one update shows in the other.
    messages = update.messages;
  }

  public Object clone()
  {
    return new ClientMessageUpdate(this);
  }

  public Message[] getMessages()
  {
    return messages;
  }

  public void clear()
  {
    messages = null;
  }

  public boolean empty()
  {
    return (messages == null) || (messages.length == 0);
  }

  public String toString()
  {
    StringBuffer buf = new StringBuffer();

    buf.append("Client Message Update:\n");

    // The null check sits in the loop condition, so a cleared update prints only the header line.
    for (int i = 0; (messages != null) && (i < messages.length); ++i)
    {
      buf.append(messages[i]+"\n");
    }

    return buf.toString();
  }
}
