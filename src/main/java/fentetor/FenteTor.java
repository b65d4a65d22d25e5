/*
 * Produces a Base64 SHA256withRSA signature of two concatenated CNPJ strings and writes it to a
 * file. The main method stores the certificate path and password in static fields, then
 * getPrivateKey reads them to open the PKCS12 keystore, so those fields must be set before the key
 * is requested.
 */
package fentetor;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;

import org.apache.commons.codec.binary.Base64;

public class FenteTor 
{ 
    public static String senhaCertificado = "",
                  Certificado = "";
    
  
   public static PrivateKey getPrivateKey()throws KeyStoreException,IOException,NoSuchAlgorithmException,CertificateException,UnrecoverableEntryException
       {
          java.security.KeyStore ks;
          ks = java.security.KeyStore.getInstance("PKCS12");
          try (java.io.FileInputStream arquivoCertificado = new java.io.FileInputStream(Certificado)) {
             ks.load(arquivoCertificado, senhaCertificado.toCharArray());
          }
          // Only the first alias is used; an empty keystore makes nextElement throw
          // NoSuchElementException.
          String alias = ks.aliases().nextElement();
          // The cast throws ClassCastException if the first entry is not a private key entry.
          java.security.KeyStore.PrivateKeyEntry keyEntry = (java.security.KeyStore.PrivateKeyEntry) ks.getEntry(alias, new java.security.KeyStore.PasswordProtection(senhaCertificado.toCharArray()));
          
          return keyEntry.getPrivateKey();
  }
   
  public static void main(String[] args) throws NoSuchAlgorithmException, InvalidKeyException, KeyStoreException, IOException, CertificateException, UnrecoverableEntryException, SignatureException
  {
      int i = 1;
      String cnpjSoftwareHouse = "", 
             cnpjCliente = "",
             Arquivo_Saida = "";

      
    // Arguments: certificate file, certificate password, software house CNPJ, client CNPJ, output file
    for(String arg : args) {
       
        if(i == 1) Certificado = arg;
        else if(i == 2) senhaCertificado = arg;
        else if(i == 3) cnpjSoftwareHouse = arg;
        else if(i == 4) cnpjCliente = arg;
        else if(i != 0) Arquivo_Saida = arg;
        i++;
    }
    
  
      String conteudo = cnpjSoftwareHouse+cnpjCliente;

      Signature signature;
      signature = Signature.getInstance("SHA256withRSA");
      signature.initSign(getPrivateKey());
      // The platform's default charset turns the text into bytes.
      signature.update(conteudo.getBytes());
      
      byte[] signatureBytes = signature.sign();      
      // The true flag splits the output into 76-character lines ending in CRLF, so a 256-byte
      // signature (344 characters) spans several lines.
      byte assinatura[] = Base64.encodeBase64(signatureBytes, true);
      
      String resultado = new String(assinatura);

          FileWriter arq = new FileWriter(Arquivo_Saida);
          PrintWriter gravarArq = new PrintWriter(arq);
          
          // Removing the CRLF breaks leaves the signature on a single line.
          resultado = resultado.replace("\r\n", "");
          
          // Base64 output contains no '%', so printf writes it unchanged.
          gravarArq.printf(resultado);
          arq.close();    }
  
 }
