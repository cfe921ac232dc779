/*
 * A checked exception that carries only a message, passed straight to Exception.
 */
package com.cysaro.dronalite.Utils;

public class CustomException extends Exception {

  public CustomException(String message) {
    super(message);
  }
}
