/*
 * Checks FenteTor against a fresh RSA key pair. Before each test, keytool creates a PKCS12
 * keystore in a temporary folder, and the test keeps its public key. One test runs main and
 * verifies that the Base64 output is a SHA256withRSA signature over both numbers. The other sets
 * FenteTor's static path and password fields and checks that getPrivateKey returns the matching
 * private key.
 */
package fentetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Base64;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FenteTorTest
{
    /**
     * Each test gets a new directory that is deleted afterwards, so keystore and output files
     * never carry over.
     */
    @Rule
    public TemporaryFolder pasta = new TemporaryFolder();

    private File certificado;
    private PublicKey chavePublica;

    // Makes a PKCS12 certificate with the JDK's keytool, as a user would.
    @Before
    public void criaCertificado() throws Exception
    {
        certificado = new File(pasta.getRoot(), "teste.p12");
        // Running keytool from the current JVM's java.home means no keytool on the PATH is needed.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
                "-genkeypair", "-alias", "teste", "-keyalg", "RSA", "-keysize", "2048",
                "-dname", "CN=Teste", "-storetype", "PKCS12", "-keystore", certificado.getPath(),
                "-storepass", "senha123", "-keypass", "senha123").inheritIO().start();
        // A nonzero exit code fails setup here, before any test reaches a missing keystore.
        assertEquals(0, keytool.waitFor());
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream arquivo = new FileInputStream(certificado)) {
            ks.load(arquivo, "senha123".toCharArray());
        }
        // The alias and password must match the ones passed to keytool.
        chavePublica = ks.getCertificate("teste").getPublicKey();
    }

    @Test
    public void assinaOsDoisCnpjs() throws Exception
    {
        File saida = new File(pasta.getRoot(), "assinatura.txt");
        // The arguments are, in order: keystore path, password, first number, second number,
        // output file.
        FenteTor.main(new String[] {certificado.getPath(), "senha123", "11222333000181", "44555666000199", saida.getPath()});

        // The strict decoder rejects any line break left in the file.
        byte[] assinatura = Base64.getDecoder().decode(Files.readString(saida.toPath()));
        Signature verificador = Signature.getInstance("SHA256withRSA");
        verificador.initVerify(chavePublica);
        // The signed data is the two numbers joined with no separator, for example
        // "11222333000181" followed by "44555666000199".
        verificador.update("1122233300018144555666000199".getBytes());
        assertTrue(verificador.verify(assinatura));
    }

    @Test
    public void carregaAChavePrivadaDoCertificado() throws Exception
    {
        // These static fields keep their values after this test ends.
        FenteTor.Certificado = certificado.getPath();
        FenteTor.senhaCertificado = "senha123";
        RSAPrivateKey chave = (RSAPrivateKey) FenteTor.getPrivateKey();
        // Equal moduli show the key belongs to the generated pair without signing anything.
        assertEquals(((RSAPublicKey) chavePublica).getModulus(), chave.getModulus());
    }
}
