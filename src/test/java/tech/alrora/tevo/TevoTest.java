/*
 * Robolectric tests that open each activity, type into its fields, click its buttons and then
 * check the next started activity, the latest toast and the stored session key. Before each test a
 * NotasApi HTTP server starts on a free port, and the tevo.host system property is pointed at it,
 * which is where Sistema.getHost reads the base URL. The session key lives under "key" in the
 * "sesion" shared preferences, and the helpers read and write it directly to set up or check login
 * state. Stopping the server mid-test makes the API unreachable, while offline() removes the
 * active network so that Sistema.isOnline reports false.
 */
package tech.alrora.tevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import api.NotasApi;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Drives the app's activities as a user does, against the API stand-in from stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public class TevoTest {

    /**
     * A fresh server for each test, so users, sessions and notes from one test never leak into the
     * next.
     */
    private NotasApi api;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startApi() throws Exception {
        // Port 0 lets the system pick a free port, and getHost then reports the port actually
        // bound.
        api = new NotasApi(0);
        // Set in every test because the port differs each run, and Sistema.getHost reads the
        // property on each call.
        System.setProperty("tevo.host", api.getHost());
    }

    @After
    public void stopApi(){
        api.stop();
    }

    @Test
    public void launch(){
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Built from the launcher intent, so the test also proves that MainActivity is the
        // declared entry point.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        assertNotNull(main.getSupportActionBar());
        // With no key stored, the start screen must not move on by itself.
        assertNull(shadowOf(main).getNextStartedActivity());
        click(main, R.id.btnLogin);
        // getNextStartedActivity removes the intent it returns, so the next check sees only what
        // the following click started.
        assertEquals(Login.class.getName(), started(main));
        click(main, R.id.btnRegistro);
        assertEquals(Register.class.getName(), started(main));

        // Any stored key, even one the server never issued, is enough for MainActivity to forward
        // to Logued.
        storeKey("12345678901");
        assertEquals(Logued.class.getName(), started(open(MainActivity.class)));
    }

    @Test
    public void signUpStoresKeyAndSameEmailOrDownServerShowsMessage(){
        Register first = signUp();
        assertEquals(Logued.class.getName(), started(first));
        // The server's key is a random UUID, whose 36 characters pass this length check.
        assertTrue(key().length() > 10);

        // For a repeated email the server answers with error "true" and this message, and the
        // screen must show it and stay put.
        Register again = signUp();
        assertNull(shadowOf(again).getNextStartedActivity());
        assertEquals("El correo ya esta registrado.", ShadowToast.getTextOfLatestToast());

        // With the server stopped the request fails outright, so the screen shows its own generic
        // message rather than a server one.
        api.stop();
        Register down = signUp();
        assertNull(shadowOf(down).getNextStartedActivity());
        assertEquals("Hubo un error al registrar el usuario.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signInStoresKeyAndWrongPasswordShowsServerMessage() throws Exception {
        signedIn();
        // This leaves the account on the server but removes the app's session.
        app.getSharedPreferences("sesion", Context.MODE_PRIVATE).edit().clear().commit();
        // /sesion compares the password exactly, so "otra" is refused and no key may be stored.
        Login wrong = signIn("otra");
        assertNull(shadowOf(wrong).getNextStartedActivity());
        assertEquals("Correo o clave incorrectos.", ShadowToast.getTextOfLatestToast());
        assertNull(key());

        assertEquals(Logued.class.getName(), started(signIn("secreta")));
        assertTrue(key().length() > 10);
    }

    @Test
    public void listShowsNotesWarnsWhenServerIsDownAndOfflineTheCachedOnes() throws Exception {
        String key = signedIn("Primera", "Segunda");
        // Titles arrive in insertion order because the server keeps notes in a LinkedHashMap.
        assertEquals("Primera|Segunda", titles(open(Logued.class)));

        // The third note reaches the server only after the list was last loaded, so an offline
        // list that still shows two notes must come from the earlier load.
        post("/notas/add", "key", key, "titulo", "Tercera", "contenido", "");
        api.stop();
        // The network is up but the server is down, so loading fails with the error toast.
        open(Logued.class);
        assertEquals("Hubo un error al cargar las notas.", ShadowToast.getTextOfLatestToast());
        offline();
        assertEquals("Primera|Segunda", titles(open(Logued.class)));
    }

    @Test
    public void addSavesNoteAndOfflineIsRefused() throws Exception {
        signedIn();
        Logued home = open(Logued.class);
        click(home, R.id.btnAgregar);
        assertEquals(AddNote.class.getName(), started(home));
        AddNote add = open(AddNote.class);
        type(add, R.id.etTitleNote, "Compras");
        // The ampersand and angle brackets must survive form encoding and JSON escaping unchanged.
        type(add, R.id.etmContenido, "Pan & <leche>");
        click(add, R.id.btnGuardar);
        assertEquals("Agregado correctamente.", ShadowToast.getTextOfLatestToast());
        assertEquals(Logued.class.getName(), started(add));
        // A new Logued reloads from the server, which proves the note was stored there.
        Logued logued = open(Logued.class);
        assertEquals("Compras", titles(logued));
        assertEquals("Pan & <leche>", rowText(logued, 0, R.id.txtContenidoNota));

        // Only the network is cut and the server keeps running, so the refusal must come from the
        // app's connectivity check.
        offline();
        Logued offline = open(Logued.class);
        click(offline, R.id.btnAgregar);
        assertEquals("No puedes agregar una nota si no tienes internet", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(offline).getNextStartedActivity());
    }

    @Test
    public void editOpensTappedNoteAndSavesIt() throws Exception {
        signedIn("Primera", "Segunda");
        // signedIn adds the notes with ids 1 and 2 in order, so tapping position 1 must pass id 2
        // along with that note's title and content.
        Intent intent = tap(open(Logued.class), 1);
        assertEquals(EditNote.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra("idNota", 0));
        assertEquals("Segunda", intent.getStringExtra("tituloNota"));
        assertEquals("Contenido de Segunda", intent.getStringExtra("contenidoNota"));

        // Opened with the exact intent the tap produced, so the extras are what prefill the title.
        EditNote edit = open(EditNote.class, intent);
        assertEquals("Segunda", ((EditText)edit.findViewById(R.id.etTitleNote)).getText().toString());
        type(edit, R.id.etTitleNote, "Segunda editada");
        click(edit, R.id.btnGuardar);
        assertEquals("Nota guardada.", ShadowToast.getTextOfLatestToast());
        assertEquals("Primera|Segunda editada", titles(open(Logued.class)));

        // The same edit screen is reused after the server stops, to check that a failed save shows
        // its own message.
        api.stop();
        click(edit, R.id.btnGuardar);
        assertEquals("Hubo un error al guardar la nota.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteRemovesNoteAndReturnsToList() throws Exception {
        signedIn("Primera", "Segunda");
        EditNote edit = open(EditNote.class, tap(open(Logued.class), 0));
        click(edit, R.id.btnBorrar);
        assertEquals(Logued.class.getName(), started(edit));
        assertEquals("Segunda", titles(open(Logued.class)));
    }

    @Test
    public void offlineTapOpensReadOnlyNote() throws Exception {
        signedIn("Primera");
        // Loaded once while online; the offline reopen below is expected to show the same notes.
        open(Logued.class);
        offline();
        Intent intent = tap(open(Logued.class), 0);
        assertEquals(ViewNote.class.getName(), intent.getComponent().getClassName());

        ViewNote view = open(ViewNote.class, intent);
        assertEquals("Primera", ((TextView)view.findViewById(R.id.txtTitulo)).getText().toString());
        assertEquals("Contenido de Primera", ((TextView)view.findViewById(R.id.txtContenido)).getText().toString());
    }

    @Test
    public void signOutRemovesKeyAndRejectedKeyReturnsToList() throws Exception {
        signedIn();
        Logued home = open(Logued.class);
        click(home, R.id.btnSalir);
        assertEquals(Logout.class.getName(), started(home));
        // Signing out must land on MainActivity and remove the stored key.
        assertEquals(MainActivity.class.getName(), started(open(Logout.class)));
        assertNull(key());

        // /exit checks the key first, so a key the server never issued gets "La sesion no es
        // valida.", and Logout must then return to Logued and keep the key.
        storeKey("clave-rechazada");
        Logout rejected = open(Logout.class);
        assertEquals("La sesion no es valida.", ShadowToast.getTextOfLatestToast());
        assertEquals(Logued.class.getName(), started(rejected));
        assertEquals("clave-rechazada", key());
    }

    @Test
    public void backButtonsReturnHome(){
        // The same extras a list tap supplies, so the note screens have a note to show.
        Intent note = new Intent(app, EditNote.class).putExtra("idNota", 1)
                .putExtra("tituloNota", "Primera").putExtra("contenidoNota", "");
        // Screens used before login go back to MainActivity, and the note screens below go back to
        // Logued.
        for(Activity activity : new Activity[]{open(Login.class), open(Register.class)}){
            click(activity, R.id.btnVolver);
            assertEquals(MainActivity.class.getName(), started(activity));
        }
        for(Activity activity : new Activity[]{open(AddNote.class), open(EditNote.class, note),
                open(ViewNote.class, note)}){
            click(activity, R.id.btnVolver);
            assertEquals(Logued.class.getName(), started(activity));
        }
    }

    @Test
    public void addAndEditRejectTitleAndContentOutOfBoundsWithoutRequest() throws Exception {
        String key = signedIn("Primera");
        // A snapshot taken before any attempt; equality at the end shows that no add or edit
        // reached the server.
        String before = post("/notas/my", "key", key).toString();
        Intent note = new Intent(app, EditNote.class).putExtra("idNota", 1)
                .putExtra("tituloNota", "Primera").putExtra("contenidoNota", "");
        // Each row holds a title, a content and the expected toast; a 25-character title and 5001
        // characters of content are both expected to be refused.
        String[][] cases = {
                {"abc", "", "El titulo debe tener almenos 4 caracteres."},
                {"x".repeat(25), "", "El titulo debe no debe tener mas de 25 catacteres."},
                {"Valido", "x".repeat(5001), "El contenido debe no debe tener mas de 5000 catacteres."}};
        for(Activity activity : new Activity[]{open(AddNote.class), open(EditNote.class, note)}){
            for(String[] c : cases){
                // Both fields are overwritten each round, so text from the previous case never
                // carries over.
                type(activity, R.id.etTitleNote, c[0]);
                type(activity, R.id.etmContenido, c[1]);
                click(activity, R.id.btnGuardar);
                assertEquals(c[2], ShadowToast.getTextOfLatestToast());
            }
            // A valid save would start Logued, so nothing may have been started.
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
        assertEquals(before, post("/notas/my", "key", key).toString());
    }

    private Register signUp(){
        Register register = open(Register.class);
        type(register, R.id.etUsuario, "ana");
        type(register, R.id.etCorreo, "ana@tevo.tech");
        type(register, R.id.etClave, "secreta");
        click(register, R.id.btnRegistrar);
        return register;
    }

    private Login signIn(String clave){
        Login login = open(Login.class);
        type(login, R.id.etCorreo, "ana@tevo.tech");
        type(login, R.id.etClave, clave);
        click(login, R.id.btnEntrar);
        return login;
    }

    /** Signs up through the API, stores the key as the app does and adds the given notes. */
    private String signedIn(String... titulos) throws Exception {
        // Going through /registro directly yields a valid key without driving the Register screen.
        String key = post("/registro", "usuario", "ana", "correo", "ana@tevo.tech", "clave", "secreta").getString("key");
        storeKey(key);
        for(String titulo : titulos){
            // Each note's content is derived from its title, which the edit and view tests check.
            post("/notas/add", "key", key, "titulo", titulo, "contenido", "Contenido de " + titulo);
        }
        return key;
    }

    private JSONObject post(String path, String... data) throws Exception {
        // Jsoup sends the pairs as a form POST, and the text of the parsed reply is the server's
        // JSON object.
        return new JSONObject(Jsoup.connect(api.getHost() + path).data(data).post().text());
    }

    private void storeKey(String key){
        // commit() writes synchronously, so the next activity built already sees the key.
        app.getSharedPreferences("sesion", Context.MODE_PRIVATE).edit().putString("key", key).commit();
    }

    private String key(){
        return app.getSharedPreferences("sesion", Context.MODE_PRIVATE).getString("key", null);
    }

    private void offline(){
        // A null active network makes Sistema.isOnline return false for the rest of the test.
        shadowOf((ConnectivityManager)app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private <T extends AppCompatActivity> T open(Class<T> type){
        return Robolectric.buildActivity(type).setup().get();
    }

    private <T extends AppCompatActivity> T open(Class<T> type, Intent intent){
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String started(Activity activity){
        // If nothing was started this throws a NullPointerException, which fails the test.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static void type(Activity activity, int id, String text){
        ((EditText)activity.findViewById(id)).setText(text);
    }

    private static void click(Activity activity, int id){
        // performClick returns true only when a click listener ran, so a button with no listener
        // fails here.
        assertTrue(activity.findViewById(id).performClick());
    }

    private static Intent tap(Logued logued, int position){
        ListView list = logued.findViewById(R.id.listNotes);
        // The adapter builds a throwaway row for the click, and the position is passed as the id
        // as well.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return shadowOf(logued).getNextStartedActivity();
    }

    private static String rowText(Logued logued, int position, int id){
        ListView list = logued.findViewById(R.id.listNotes);
        // A null convertView makes the adapter inflate a fresh row for that position.
        return ((TextView)list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    private static String titles(Logued logued){
        ListView list = logued.findViewById(R.id.listNotes);
        StringBuilder titles = new StringBuilder();
        for(int i = 0; i < list.getAdapter().getCount(); i++){
            // Titles are joined with "|", so two notes give "Primera|Segunda".
            titles.append(i > 0 ? "|" : "").append(rowText(logued, i, R.id.txtTituloNota));
        }
        return titles.toString();
    }
}
